/*
 * Offers a bottom sheet with two photo sources, camera and DCIM, and forwards the choice to a
 * Listener. Each tap cancels the sheet after the callback, and when no listener is set the sheet
 * just closes.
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
 * 选择拍照来源 dialog
 */

public class PhotoChooseDialog extends BaseDialog implements View.OnClickListener {
    @Inject(value = R.id.tv_camera)
    private TextView tv_camera;
    @Inject(value = R.id.tv_dcim)
    private TextView tv_dcim;
    /**
     * When null, both entries close the sheet without any callback.
     */
    private Listener listener;

    public PhotoChooseDialog(Context context) {
        super(context);
    }

    public PhotoChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PhotoChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_photochoose);
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0.0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_camera.setOnClickListener(this);
        tv_dcim.setOnClickListener(this);
    }

    /**
     * Only the two entries are registered, so the switch covers every click source; cancel runs
     * afterwards in both cases.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_camera:
                if (listener != null) {
                    listener.onSelectedCamera();
                }
                break;
            case R.id.tv_dcim:
                if (listener != null) {
                    listener.onSelectedDCIM();
                }
                break;
        }
        cancel();
    }

    /**
     * No state to apply; the labels come from the layout.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks are empty by default, so a caller can override only the source it supports.
     */
    public static class Listener {
        public void onSelectedCamera() {

        }

        public void onSelectedDCIM() {

        }
    }
}
