/*
 * Shows a bottom panel of five entries (take a picture, zhanshi, video, go live, and close) and
 * reports the chosen entry to a Listener. Every tap dismisses the panel after the callback,
 * including taps on closeLL, which has no case of its own. The panel keeps no state apart from the
 * listener.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

public class MainPlusDialog extends BaseDialog {
    @Inject(value = R.id.closeLL)
    private LinearLayout closeLL;

    @Inject(value = R.id.picLL)
    private LinearLayout picLL;

    @Inject(value = R.id.zhanshiLL)
    private LinearLayout zhanshiLL;

    @Inject(value = R.id.videoLL)
    private LinearLayout videoLL;

    @Inject(value = R.id.liveLL)
    private LinearLayout liveLL;
    /**
     * Optional; without it, each entry only dismisses the dialog.
     */
    private Listener listener;

    public MainPlusDialog(Context context) {
        super(context);
    }

    public MainPlusDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MainPlusDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_mainplus);
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0.0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        closeLL.setOnClickListener(this);
        picLL.setOnClickListener(this);
        zhanshiLL.setOnClickListener(this);
        videoLL.setOnClickListener(this);
        liveLL.setOnClickListener(this);
    }

    /**
     * The switch only picks the callback. dismiss sits outside it, so it runs for every clicked
     * view, and closeLL falls through directly to it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.liveLL:
                if (listener != null) {
                    listener.onPlayLiveSelected();
                }
                break;
            case R.id.picLL:
                if (listener != null) {
                    listener.onTakePicSelected();
                }
                break;
            case R.id.zhanshiLL:
                if (listener != null) {
                    listener.onTakeZhanShiSelected();
                }
                break;
            case R.id.videoLL:
                if (listener != null) {
                    listener.onTakeVideoSelected();
                }
                break;
        }
        dismiss();
    }

    /**
     * Nothing to restore, because the panel holds no display state.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty default methods let a caller override just the entries it handles.
     */
    public static class Listener {
        public void onTakePicSelected() {

        }

        public void onTakeZhanShiSelected() {

        }

        public void onTakeVideoSelected() {

        }

        public void onPlayLiveSelected() {

        }
    }
}
