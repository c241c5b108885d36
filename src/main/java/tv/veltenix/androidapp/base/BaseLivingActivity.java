/*
 * Live-room activity base that adds a reused progress dialog, a factory for message progress
 * dialogs, and soft-keyboard show and hide. The progress calls go through runOnUiThread: they run
 * at once on the UI thread and are queued from other threads. onDestroy raises a volatile flag
 * before closing the dialog.
 */
package tv.veltenix.androidapp.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bratetix.live.LivingActivity;

import library.mlibrary.view.dialog.simple.SimpleProgressDialog;
import tv.veltenix.androidapp.view.dialog.BbProgressDialog;

/**
 * Base of the live rooms: the publish/play base of com.bratetix plus what the app's other screens
 * get from BaseActivity (progress dialogs, keyboard). The mode and the room number stay abstract.
 */
public abstract class BaseLivingActivity extends LivingActivity {
    /** Set once onDestroy starts; background work checks it before touching the screen. */
    protected volatile boolean isDestory = false;
    private BbProgressDialog mBbProgress;

    /**
     * Gives anonymous inner classes the activity without writing BaseLivingActivity.this.
     */
    public Activity getThis() {
        return this;
    }

    public void showBbProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBbProgress == null) {
                    mBbProgress = new BbProgressDialog(BaseLivingActivity.this);
                }
                // isFinishing is checked when the Runnable runs, because that may come after
                // finish was called.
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
        // Each call returns a new dialog that is not yet shown; the caller shows and dismisses it.
        SimpleProgressDialog dialog = new SimpleProgressDialog(this);
        dialog.setMessage(msg);
        return dialog;
    }

    public void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to the decor view's window token when nothing has focus, so the keyboard can
        // still be hidden.
        imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        // Set first so other threads reading the volatile flag see it before the dialog and the
        // activity are torn down.
        isDestory = true;
        if (mBbProgress != null && mBbProgress.isShowing()) {
            mBbProgress.dismiss();
        }
        super.onDestroy();
    }
}
