/*
 * Base dialog that gives every app dialog the same helpers. It finds the host Activity by
 * unwrapping the context, changes window gravity and animation, shows short toasts, starts
 * activities and runs a progress dialog that is made on first use. Progress show and dismiss are
 * both posted to one main-looper Handler, so any thread may call them and they run in the order
 * they were posted. User-info calls are passed straight to App.
 */
package tv.veltenix.androidapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import library.mlibrary.view.dialog.AbsBaseDialog;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.view.dialog.BbProgressDialog;

/**
 * Base of the app's dialogs, in the CommonDialog style unless a theme is given.
 */
public abstract class BaseDialog extends AbsBaseDialog implements View.OnClickListener {
    /**
     * Bound to the main looper so that progress calls made from worker threads touch views only on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BbProgressDialog mBbProgress;

    public BaseDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The screen the dialog shows on.
     */
    public Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity turns up. If the chain ends at a
        // non-wrapper that is not an Activity, the cast below throws ClassCastException. A null
        // context falls through and returns null.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    @Override
    public void onClick(View v) {
    }

    public void setGravity(int gravity) {
        // Reads, changes and writes back the whole attribute set, because changing the copy alone
        // does not update the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = gravity;
        getWindow().setAttributes(lp);
    }

    public void setAnimate(int style) {
        getWindow().setWindowAnimations(style);
    }

    public void showToastShort(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        // Starts from the owning Activity, not the dialog's context, so the launch needs no
        // FLAG_ACTIVITY_NEW_TASK.
        getActivity().startActivity(new Intent(getActivity(), cls));
    }

    public void showBbProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is made once and reused. The isShowing check keeps repeated
                // calls from showing it again.
                if (mBbProgress == null) {
                    mBbProgress = new BbProgressDialog(getContext());
                }
                if (!mBbProgress.isShowing()) {
                    mBbProgress.show();
                }
            }
        });
    }

    public void dismissBbProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing if show never ran. Because both calls are posted, a dismiss posted
                // after a show always runs after it.
                if (mBbProgress != null && mBbProgress.isShowing()) {
                    mBbProgress.dismiss();
                }
            }
        });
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
}
