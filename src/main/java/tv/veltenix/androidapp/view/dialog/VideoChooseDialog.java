/*
 * Bottom-anchored, full-width picker that offers two video sources, camera or gallery, and reports
 * the choice to an optional Listener. Every tap routed to onClick closes the dialog with cancel
 * after the callback runs.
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

public class VideoChooseDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_camera)
    private TextView tv_camera;
    @Inject(R.id.tv_dcim)
    private TextView tv_dcim;

    private Listener listener;

    public VideoChooseDialog(Context context) {
        super(context);
    }

    public VideoChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VideoChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_videochoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_camera.setOnClickListener(this);
        tv_dcim.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_camera:
                // The listener is optional; without one, the tap only closes the dialog.
                if(listener!=null){
                    listener.onSelectedCamera();
                }
                break;
            case R.id.tv_dcim:
                if(listener!=null){
                    listener.onSelectedDCIM();
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the choice
     * they handle.
     */
    public static class Listener{
        public void onSelectedCamera(){}
        public void onSelectedDCIM(){}
    }

}
