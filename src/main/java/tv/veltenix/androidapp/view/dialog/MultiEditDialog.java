/*
 * Shows a titled dialog with a text field whose title, initial text and confirm label can be set
 * before or after creation. Each setter stores the value and updates the view if it is already
 * injected. afterOnCreate copies any non-null stored values into the views, so unset ones keep the
 * layout's text. Confirm hands the field's current text to the Listener, and both buttons then
 * cancel the dialog.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

public class MultiEditDialog extends BaseDialog {
    @Inject(value = R.id.tv_title)
    private TextView tv_title;
    @Inject(value = R.id.et_content)
    private EditText et_content;
    @Inject(value = R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(value = R.id.tv_confirm)
    private TextView tv_confirm;
    private String mTitle;
    private String mTip;
    private String mConfirm;
    private Listener listener;

    public MultiEditDialog(Context context) {
        super(context);
    }

    public MultiEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MultiEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_multiedit);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0.0f);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    // The text is read at click time, so the report contains what the user typed,
                    // not mTip.
                    listener.onConfirm(et_content.getText().toString());
                }
                break;
        }
        // Runs for both buttons; on confirm it runs after the listener call.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            et_content.setText(mTip);
        }
        if (mConfirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    /**
     * A null argument becomes an empty string, so a later afterOnCreate clears the field instead
     * of keeping the layout's text.
     */
    public void setEditInit(String tip) {
        mTip = tip == null ? "" : tip;
        if (et_content != null) {
            et_content.setText(mTip);
        }
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with an empty onConfirm, so callers need not override it.
     */
    public static class Listener {
        public void onConfirm(String edit) {

        }
    }
}
