package tv.veltenix.androidapp.base;

import android.app.Dialog;

import library.mlibrary.base.AbsBaseActivity;
import library.mlibrary.view.dialog.simple.SimpleProgressDialog;
import tv.veltenix.androidapp.view.dialog.BbProgressDialog;

/**
 * Base of the app's screens: the library's hooks and permission checks plus the app's progress
 * dialogs.
 */
public abstract class BaseActivity extends AbsBaseActivity {
    private BbProgressDialog mBbProgress;

    public void showBbProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBbProgress == null) {
                    mBbProgress = new BbProgressDialog(BaseActivity.this);
                }
                if (!isFinishing() && !mBbProgress.isShowing()) {
                    mBbProgress.show();
                }
            }
        });
    }

    public void dismissBbProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBbProgress != null && mBbProgress.isShowing()) {
                    mBbProgress.dismiss();
                }
            }
        });
    }

    public Dialog getProgressDialog(String msg) {
        SimpleProgressDialog dialog = new SimpleProgressDialog(this);
        dialog.setMessage(msg);
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (mBbProgress != null && mBbProgress.isShowing()) {
            mBbProgress.dismiss();
        }
        super.onDestroy();
    }
}
