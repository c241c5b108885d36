/*
 * Shows a notice whose title, tip and button label can be set before or after it appears. Each
 * setter stores the text and writes it to its view once that view exists, and afterOnCreate copies
 * any stored text into the newly built views. The confirm button cancels, and the dismiss listener
 * passes every close on to Listener.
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

/**
 * A notice with one button that closes it; the listener hears every close.
 */
public class TipDialog extends BaseDialog {

    private String mTitle;
    private String mTip;
    private String mConfirm;

    /**
     * Optional; while it is null, closes are not reported.
     */
    private Listener listener;

    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    public TipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_tip);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0f);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_confirm.setOnClickListener(this);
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
        // cancel() ends in a dismiss, so the dismiss listener set in onSetListener reports this
        // close too.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // A null value keeps the text from the layout.
        if (mTitle != null)
            tv_title.setText(mTitle);
        if (mTip != null)
            tv_content.setText(mTip);
        if (mConfirm != null)
            tv_confirm.setText(mConfirm);
    }

    /**
     * Setters work before or after showing.
     */
    public void setTitle(String title) {
        mTitle = title;
        // Before the views exist tv_title is null, so only mTitle is kept, and afterOnCreate
        // applies it later.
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

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty default rather than an interface, so a caller may pass a plain new
     * Listener() that ignores closes.
     */
    public static class Listener {
        public void onDismiss() {}
    }
}
