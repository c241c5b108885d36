/*
 * Base fragment that builds its root view once and keeps it for the life of the instance. Later
 * onCreateView calls detach the kept view from its old parent and return it again. afterOnCreate
 * runs from onViewCreated behind a flag. Toasts and the progress dialog go through a main-looper
 * Handler and are skipped while the fragment has no Activity. onDestroy drops pending posts and
 * closes the dialog.
 */
package tv.veltenix.androidapp.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.InjectUtil;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.view.dialog.BbProgressDialog;

/**
 * Base of the app's fragments, with the hooks of BaseActivity: onGetArguments, onSetContentView,
 * view injection, initViews, onSetListener, then afterOnCreate once the view is in place. The
 * view is made once and kept, so the hooks run once per instance.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mRootView;
    private boolean mCreated;
    private BbProgressDialog mBbProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the inflater and container are stored for setContentView.
        // onSetContentView must call setContentView here, so that mRootView is set before
        // injection and initViews read it.
        if (mRootView == null) {
            mInflater = inflater;
            mContainer = container;
            onGetArguments(getArguments());
            onSetContentView();
            InjectUtil.inject(this, mRootView);
            initViews();
            onSetListener();
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mCreated) {
            mCreated = true;
            afterOnCreate(savedInstanceState);
        }
    }

    /**
     * The fragment's arguments (may be null), before the view is made.
     */
    protected void onGetArguments(Bundle bundle) {
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void onSetListener();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    public void setContentView(int layoutId) {
        // attachToRoot is false, so the container supplies layout params only and the fragment
        // manager adds the view itself.
        mRootView = mInflater.inflate(layoutId, mContainer, false);
    }

    @Override
    public void onClick(View v) {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Shows the child fragments of this fragment in the container of the given id.
     */
    public FragmentManager initFragmentManager(int containerId) {
        // Uses the child fragment manager, so the children follow this fragment's lifecycle, not
        // the Activity's.
        return new FragmentManager(getChildFragmentManager(), containerId);
    }

    public void showToastShort(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the fragment is detached, when getActivity returns null.
                // The toast is then dropped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showBbProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the show when detached or when the Activity is finishing, since a dialog
                // window needs a live Activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (mBbProgress == null) {
                    mBbProgress = new BbProgressDialog(getActivity());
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

    @Override
    public void onDestroy() {
        // Drops queued toast and progress posts so none runs after destruction. It then closes a
        // showing dialog so its window is not leaked from the Activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mBbProgress != null && mBbProgress.isShowing()) {
            mBbProgress.dismiss();
        }
        super.onDestroy();
    }
}
