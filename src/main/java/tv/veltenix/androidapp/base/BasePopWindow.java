/*
 * Popup helper that sets up a PopupWindow when constructed and builds its content lazily. The
 * first showAsDropDown runs create, which calls the setup hooks once in a fixed order, then shows
 * the window. The size setters write straight to the PopupWindow. Because onSetAttr runs on the
 * first show, sizes it sets override any set earlier.
 */
package tv.veltenix.androidapp.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import library.mlibrary.util.inject.InjectUtil;

/**
 * Base of the popups: a PopupWindow whose content is made on first show with the hooks
 * onSetContentView, view injection, initViews, onSetListener, afterOnCreate, then onSetAttr for
 * its size. It closes on a touch outside.
 */
public abstract class BasePopWindow implements View.OnClickListener {
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private boolean mCreated;

    public BasePopWindow(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a touch outside close
        // the popup. Transparent keeps only the content's own look.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    private void create() {
        if (mCreated) {
            return;
        }
        // The flag is set before the hooks run, so a show called again from inside a hook does not
        // rebuild the content.
        mCreated = true;
        // This hook must call setContentView, because the injection on the next line reads
        // getContentView.
        onSetContentView();
        InjectUtil.inject(this, mPopupWindow.getContentView());
        initViews();
        onSetListener();
        afterOnCreate();
        // Runs last, so sizes set here apply once the content exists and before the window is
        // shown.
        onSetAttr();
    }

    /**
     * Sets the size and other window attributes.
     */
    public abstract void onSetAttr();

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void onSetListener();

    protected abstract void afterOnCreate();

    @Override
    public void onClick(View v) {
    }

    public Context getContext() {
        return mContext;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public void setContentView(int layoutId) {
        // Inflated with a null parent, so the layout root's own layout params are dropped and the
        // popup's width and height decide the size.
        mPopupWindow.setContentView(LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    public void setWidth(int px) {
        mPopupWindow.setWidth(px);
    }

    /**
     * Width as a part of the screen width.
     */
    public void setWidth(float screenRatio) {
        // Example: a screen 1080 pixels wide with ratio 0.8f gives 864 px. The cast truncates
        // toward zero.
        mPopupWindow.setWidth((int) (mContext.getResources().getDisplayMetrics().widthPixels * screenRatio));
    }

    public void setHeight(int px) {
        mPopupWindow.setHeight(px);
    }

    public void showAsDropDown(View anchor) {
        create();
        mPopupWindow.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        create();
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
