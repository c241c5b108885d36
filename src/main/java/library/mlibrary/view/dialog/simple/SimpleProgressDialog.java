/*
 * A centered dialog showing a single progress message. The message can be set before or after the
 * view exists. setMessage always stores it and updates the TextView at once if it is already
 * bound. afterOnCreate binds the TextView and applies any stored message.
 */
package library.mlibrary.view.dialog.simple;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import library.mlibrary.view.dialog.AbsBaseDialog;

import tv.veltenix.androidapp.R;

public class SimpleProgressDialog extends AbsBaseDialog{


    protected SimpleProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SimpleProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public SimpleProgressDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    private TextView tv_progress;
    private String mMsg;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_simple_progress);

    }

    @Override
    protected void initViews() {
        initWindow(0.7f,0,Gravity.CENTER);
        // Touching outside does not close the dialog, but the back key still cancels it because it
        // stays cancelable.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        if (mMsg != null){
            tv_progress.setText(mMsg);
        }
    }

    public void setMessage(String msg){
        this.mMsg = msg;
        // The TextView is null until afterOnCreate binds it; the stored message covers that case.
        if (tv_progress != null){
            tv_progress.setText(msg);
        }
    }
}
