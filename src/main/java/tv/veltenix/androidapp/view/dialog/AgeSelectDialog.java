/*
 * Shows a bottom dialog offering five age ranges and a cancel option. Each tap on an option calls
 * the Listener with a code and a label, then cancels the dialog. The codes "1" to "5" follow the
 * ranges in display order, and cancel reports two empty strings.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

public class AgeSelectDialog extends BaseDialog {

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    @Inject(R.id.tv_18_20)
    private TextView tv_18_20;

    @Inject(R.id.tv_20_24)
    private TextView tv_20_24;

    @Inject(R.id.tv_24_28)
    private TextView tv_24_28;

    @Inject(R.id.tv_28_35)
    private TextView tv_28_35;

    @Inject(R.id.tv_35above)
    private TextView tv_35above;

    /**
     * May stay null; taps still close the dialog but nothing is reported.
     */
    private Listener listener;

    public AgeSelectDialog(Context context) {
        super(context);
    }

    public AgeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AgeSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_ageselect);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_18_20.setOnClickListener(this);
        tv_20_24.setOnClickListener(this);
        tv_24_28.setOnClickListener(this);
        tv_28_35.setOnClickListener(this);
        tv_35above.setOnClickListener(this);
    }

    /**
     * Every branch checks for a listener first, and cancel() runs after any click, including one
     * on a view that no case matches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_18_20:
                if (listener != null)
                    listener.onSelected("1", "18-20");
                break;
            case R.id.tv_20_24:
                if (listener != null)
                    listener.onSelected("2", "20-24");
                break;
            case R.id.tv_24_28:
                if (listener != null)
                    listener.onSelected("3", "24-28");
                break;
            case R.id.tv_28_35:
                if (listener != null)
                    listener.onSelected("4", "28-35");
                break;
            case R.id.tv_35above:
                if (listener != null)
                    listener.onSelected("5", "35以上");
                break;
            case R.id.tv_cancel:
                if (listener != null)
                    listener.onSelected("", "");
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty onSelected rather than an interface, so a caller overrides only what
     * it needs; id is a code from "1" to "5" or empty, and age is the text to display.
     */
    public static class Listener {
        public void onSelected(String id, String age) {

        }
    }
}
