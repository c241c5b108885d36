/*
 * Gives dialogs a fixed order of creation: onCreate drops the title, lets the subclass set its
 * layout, fills @Inject fields from the decor view, then calls initViews, onSetListener and
 * afterOnCreate. initWindow sets the window's size as fractions of the display, and its gravity;
 * subclasses call it themselves.
 */
package library.mlibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import library.mlibrary.util.inject.InjectUtil;

/**
 * Base of the dialogs: runs onSetContentView, view injection, initViews, onSetListener and
 * afterOnCreate in order, and sizes the window.
 */
public abstract class AbsBaseDialog extends Dialog {

    public AbsBaseDialog(Context context) {
        super(context);
    }

    public AbsBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected AbsBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onSetContentView, because Android refuses a window feature requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onSetContentView();
        // Runs after the content is set, so the views can be found, and before initViews, which
        // can then use the filled fields.
        InjectUtil.inject(this, getWindow().getDecorView());
        initViews();
        onSetListener();
        afterOnCreate(savedInstanceState);
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void onSetListener();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    /**
     * Width and height as parts of the screen; 0 leaves that side wrapping its content.
     */
    protected void initWindow(float widthRatio, float heightRatio) {
        initWindow(widthRatio, heightRatio, Gravity.CENTER);
    }

    protected void initWindow(float widthRatio, float heightRatio, int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sizes are taken from the display: a width of 1080 with ratio 0.8 gives 864 px.
        int w = getContext().getResources().getDisplayMetrics().widthPixels;
        int h = getContext().getResources().getDisplayMetrics().heightPixels;
        // A ratio of 0 or less leaves that side as WRAP_CONTENT.
        lp.width = widthRatio > 0 ? (int) (w * widthRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = heightRatio > 0 ? (int) (h * heightRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        window.setAttributes(lp);
    }
}
