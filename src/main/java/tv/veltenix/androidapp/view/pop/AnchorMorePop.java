/*
 * A small fixed-size popup (90 by 110 dp) whose two checkboxes forward to a Listener and then
 * close the popup. A tap on the camera box reports onClickRotate. Any change to the beauty box's
 * checked state reports onClickBeauty. In both cases the popup is dismissed whether or not a
 * listener is set.
 */
package tv.veltenix.androidapp.view.pop;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BasePopWindow;

public class AnchorMorePop extends BasePopWindow {
    @Inject(R.id.live_camera)
    private CheckBox live_camera;
    @Inject(R.id.live_beauty)
    private CheckBox live_beauty;
    private Listener listener;
    public AnchorMorePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(CommonUtil.dip2px(90,getContext()));
        setHeight(CommonUtil.dip2px(110,getContext()));
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_anchor_more);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        live_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClickRotate();
                }
                dismiss();
            }
        });
        // A checked-change listener fires on every change of state, including one made in code,
        // not only on taps.
        live_beauty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(listener!=null){
                    listener.onClickBeauty();
                }
                dismiss();
            }
        });
    }

    @Override
    protected void afterOnCreate() {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * A class with empty methods rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class Listener{
        public void onClickRotate(){

        }
        public void onClickBeauty(){
        }
    }
}
