/*
 * Two-button confirmation popup whose title, message and button labels can each be replaced. Each
 * setter stores its text and writes it to the view if that view already exists, and afterOnCreate
 * applies any stored non-null text. Text can therefore be set before or after the dialog is built,
 * and unset fields keep the layout's own text. Confirm and cancel clicks call the matching
 * Listener method and then cancel() the dialog, after which the dismiss listener calls onDismiss,
 * so a button press produces two callbacks in that order.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

public class ConfirmDialog extends BaseDialog{

    private String mTitle;
    private String mTip;
    private String mConfirm;
    private String mCancel;

    private Listener listener;

    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    public ConfirmDialog(Context context){
        super(context);
    }


    public ConfirmDialog(Context context,int themeResId) {
        super(context,themeResId);
    }

    protected ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_confirm);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f,0f);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        // Runs however the dialog closes, so onDismiss also covers closes that do not go through
        // either button.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null)
                    listener.onConfirm();
                break;
            case R.id.tv_cancel:
                if (listener != null)
                    listener.onCancel();
                break;
        }
        // Runs after the listener call for either button, so the listener sees its callback before
        // the dialog closes.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mTitle != null)
            tv_title.setText(mTitle);
        if (mTip != null)
            tv_content.setText(mTip);
        if (mConfirm != null)
            tv_confirm.setText(mConfirm);
        if (mCancel != null)
            tv_cancel.setText(mCancel);
    }

    public void setTitle(String title) {
        mTitle = title;
        if (tv_title != null)
            tv_title.setText(mTitle);
    }

    public void setTip(String tip) {
        mTip = tip;
        if (tv_content != null)
            tv_content.setText(mTip);
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (tv_confirm != null)
            tv_confirm.setText(mConfirm);
    }

    public void setCancel(String cancel) {
        mCancel = cancel;
        if (tv_cancel != null)
            tv_cancel.setText(mCancel);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty default methods let callers override only the callbacks they need.
     */
    public static class Listener {
        public void onConfirm() {}

        public void onCancel() {}

        public void onDismiss() {}
    }
}
