/*
 * Shows a bottom sheet for an item identified by mId, with report, lahei and cancel entries, and
 * sends the chosen action with that id to a Listener. The caller sets the id, and whether lahei is
 * shown, before showing the sheet. Each tap cancels the sheet after any callback.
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

/**
 * 动态 举报 dialog
 */

public class ReportDialog extends BaseDialog {
    @Inject(value = R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(value = R.id.tv_lahei)
    private TextView tv_lahei;
    @Inject(value = R.id.tv_report)
    private TextView tv_report;
    /**
     * Read only in afterOnCreate, so it must be set before the dialog is created; changing it
     * later does not change the visibility. The default keeps lahei hidden.
     */
    private boolean showLaHei = false;
    private String mId;
    private Listener listener;

    public ReportDialog(Context context) {
        super(context);
    }

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReportDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_report);
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0.0f);
        // Bottom gravity is applied through a separate setGravity call after initWindow.
        setGravity(Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_lahei.setOnClickListener(this);
        tv_report.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report:
                if (listener != null) {
                    listener.onReport(mId);
                }
                break;
            case R.id.tv_lahei:
                if (listener != null) {
                    listener.onLaHei(mId);
                }
                break;
        }
        // Runs for all three entries; for cancel it simply closes the sheet with no callback.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (showLaHei) {
            tv_lahei.setVisibility(View.VISIBLE);
        } else {
            tv_lahei.setVisibility(View.GONE);
        }
    }

    public void setShowLaHei(boolean show) {
        showLaHei = show;
    }

    /**
     * Stores the id that is passed unchanged to onReport and onLaHei; it stays null if this is
     * never called.
     */
    public void setId(String dynamicId) {
        mId = dynamicId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with empty callbacks, so callers override only the ones they use.
     */
    public static class Listener {

        public void onReport(String id) {

        }

        public void onLaHei(String id) {

        }
    }

}
