/*
 * Adds to the library's base activity two progress dialogs, a keyboard helper, a fragment
 * container helper and passthroughs to App's user-detail handling. Each show and dismiss call
 * posts its work through runOnUiThread. The dialog is created on first show and reused after.
 * finish closes the keyboard through beforeFinish, and onDestroy dismisses any dialog still
 * showing.
 */
package tv.veltenix.androidapp.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import library.mlibrary.base.AbsBaseActivity;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.view.dialog.simple.SimpleProgressDialog;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.view.dialog.BbProgressDialog;

/**
 * Base of the app's screens: the library's hooks and permission checks plus the app's progress
 * dialogs (callable from any thread), the soft keyboard, child screens in a container and the
 * signed-in user's details.
 */
public abstract class BaseActivity extends AbsBaseActivity {
    /**
     * Two separate dialogs of the same class, so the plain one and the message one can be shown
     * and dismissed independently.
     */
    private BbProgressDialog mBbProgress;
    private BbProgressDialog mProgress;

    public void showBbProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBbProgress == null) {
                    mBbProgress = new BbProgressDialog(BaseActivity.this);
                }
                // isFinishing keeps a dialog from opening for a screen that is closing, and
                // isShowing keeps repeated calls from showing it twice.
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

    /**
     * Shows the progress dialog with msg, or changes its text while it shows.
     */
    public void showProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress == null) {
                    mProgress = new BbProgressDialog(BaseActivity.this);
                }
                // The message is set on every call, so calling again while showing only updates
                // the text.
                mProgress.setMessage(msg);
                if (!isFinishing() && !mProgress.isShowing()) {
                    mProgress.show();
                }
            }
        });
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }
        });
    }

    /**
     * A new dialog on each call, neither shown nor kept; the caller shows and dismisses it.
     */
    public Dialog getProgressDialog(String msg) {
        SimpleProgressDialog dialog = new SimpleProgressDialog(this);
        dialog.setMessage(msg);
        return dialog;
    }

    /**
     * Shows fragments in the container of the given id.
     */
    public FragmentManager initFragmentManager(int containerId) {
        return new FragmentManager(this, containerId);
    }

    public void hideSoftInput() {
        // With no focused view the keyboard is left as it is.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * See App.saveUserInfo.
     */
    public boolean saveUserInfo(UserDetailResponse response) {
        return App.getApp().saveUserInfo(response);
    }

    public UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse response) {
        return App.getApp().userInfoTrans(userInfo, response);
    }

    /**
     * Runs as the screen finishes; closes the keyboard.
     */
    protected void beforeFinish() {
        // Subclasses that override this without calling super lose the keyboard hiding.
        hideSoftInput();
    }

    @Override
    public void finish() {
        // Runs before super.finish, while the screen and its focused view are still in place.
        beforeFinish();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed directly, since onDestroy already runs on the main thread, so no dialog
        // outlives the activity's window.
        if (mBbProgress != null && mBbProgress.isShowing()) {
            mBbProgress.dismiss();
        }
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        super.onDestroy();
    }
}
