/*
 * Loading indicator that plays a GIF with an optional tip line beneath it. setMessage stores the
 * text and also updates the view when it exists, and afterOnCreate applies the stored text, so the
 * tip can be set before or after the dialog is built; a null tip is shown as empty. The back key
 * can cancel it, but a touch outside cannot.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.util.Utils;

public class BbProgressDialog extends BaseDialog {

    @Inject(R.id.iv_gif)
    private ImageView iv_gif;
    @Inject(R.id.tv_tip)
    private TextView  tv_tip;

    private String    mTip;

    public BbProgressDialog(Context context) {
        super(context);
    }

    public BbProgressDialog(Context context,int themeResId) {
        super(context,themeResId);
    }

    protected BbProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_bbprogress);
    }

    @Override
    protected void initViews() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Utils.showImage(getActivity(),iv_gif,R.drawable.loading_gif);

        if (mTip == null)
            mTip = "";

        tv_tip.setText(mTip);
    }

    public void setMessage(String msg) {
        mTip = msg;
        if (tv_tip != null) {
            tv_tip.setText(msg);
        }
    }
}
