package tv.veltenix.androidapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Toast;

import library.mlibrary.view.dialog.AbsBaseDialog;
import tv.veltenix.androidapp.R;

/**
 * Base of the app's dialogs, in the CommonDialog style unless a theme is given.
 */
public abstract class BaseDialog extends AbsBaseDialog {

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
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public void setAnimate(int style) {
        getWindow().setWindowAnimations(style);
    }

    public void showToastShort(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        getActivity().startActivity(new Intent(getActivity(), cls));
    }
}
