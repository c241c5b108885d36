/*
 * Shows a received red pack with the sender's avatar, the sender's name and a greeting text from
 * an HBFInfo, plus a close button and an open button. Open passes the pack's uuid to the Listener
 * and then dismisses; close only dismisses. The pack can be set before or after creation.
 * setHBFInfo draws immediately once the views exist; otherwise afterOnCreate draws it.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.live.entity.HBFInfo;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.util.Utils;

public class RedPackDialog extends BaseDialog {
    @Inject(value = R.id.iv_close)
    private ImageView iv_close;
    @Inject(value = R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(value = R.id.tv_name)
    private TextView tv_name;
    @Inject(value = R.id.tv_content)
    private TextView tv_content;
    @Inject(value = R.id.tv_open)
    private TextView tv_open;
    private HBFInfo mHBFInfo;
    private Listener listener;

    public RedPackDialog(Context context) {
        super(context);
    }

    public RedPackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedPackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_redpack);
    }

    @Override
    protected void initViews() {
        // Touching outside the dialog does not close it, so the two buttons are the in-dialog ways
        // to close it.
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_open.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_open:
                if (listener != null) {
                    // The uuid is read from mHBFInfo at click time, so setHBFInfo must have been
                    // called before the user taps open.
                    listener.onOpen(mHBFInfo.getUuid());
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mHBFInfo != null) {
            // The avatar URL is built from the sender id together with avatartime.
            Utils.showImage(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(mHBFInfo.getFromid(), mHBFInfo.getAvatartime()));
            tv_name.setText(mHBFInfo.getFromname());
            tv_content.setText(mHBFInfo.getWord());
        }
    }

    public void setHBFInfo(HBFInfo hbfInfo) {
        mHBFInfo = hbfInfo;
        // Uses tv_content as the sign that all views are injected; before that, only the field is
        // kept.
        if (tv_content != null) {
            Utils.showImage(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(hbfInfo.getFromid(), hbfInfo.getAvatartime()));
            tv_name.setText(hbfInfo.getFromname());
            tv_content.setText(hbfInfo.getWord());
        }
    }

    public void setListener(Listener li) {
        listener = li;
    }

    public static class Listener {
        public void onOpen(String uuid) {

        }
    }
}
