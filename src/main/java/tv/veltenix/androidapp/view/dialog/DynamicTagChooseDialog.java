/*
 * Lets the user pick one tag from a wheel picker in a bottom-anchored, animated dialog. setData
 * must supply a non-empty list before the dialog is created, because afterOnCreate hands mData to
 * the wheel and preselects mData.get(0). Each wheel selection is stored in mSelected and passed to
 * the listener, and dismissal is passed on as well.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.wheelview.wheelview_one.adapter.ArrayWheelAdapter;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelItem;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;

public class DynamicTagChooseDialog extends BaseDialog{
    @Inject(R.id.wv_tag)
    private WheelView wv_tag;
    private ArrayList<HomeTagsResponse.Data> mData;
    private Listener listener;
    /**
     * The most recently chosen tag. It starts as the first entry of the data list.
     */
    private HomeTagsResponse.Data mSelected;

    public DynamicTagChooseDialog(Context context) {
        super(context);
    }

    public DynamicTagChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DynamicTagChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_dynamictagchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f,0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);

    }

    @Override
    protected void onSetListener() {
        // Passes the item object itself, not its position, to the listener.
        wv_tag.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<HomeTagsResponse.Data>() {
            @Override
            public void onItemSelected(int position, HomeTagsResponse.Data o) {
                mSelected=o;
                if (listener!=null){
                    listener.onSelected(mSelected);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setData(ArrayList<HomeTagsResponse.Data> mData) {
        this.mData = mData;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The wheel shows five rows at a time. The adapter must be set before the data so that
        // bindView can render the entries.
        wv_tag.setWheelSize(5);
        wv_tag.setWheelAdapter(new Adapter(getActivity()));
        wv_tag.setWheelData(mData);
        // mSelected is set directly here rather than left to the selection listener, so the first
        // entry counts as chosen before the user touches the wheel.
        mSelected=mData.get(0);
        wv_tag.setSelection(0);
        // A transparent background lets the dialog's own layout show through, and the selected row
        // is drawn in steelblue.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor=getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.steelblue);
        wv_tag.setStyle(style);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class Listener{
        public void onSelected(HomeTagsResponse.Data selected){

        }
        public void onDismiss(){

        }
    }
    /**
     * Reuses convertView as a WheelItem, creating one only when none is given, and shows each tag
     * by its name.
     */
    private class Adapter extends ArrayWheelAdapter<HomeTagsResponse.Data> {
        private Context mContext;

        public Adapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new WheelItem(mContext);
            }
            WheelItem wheelItem = (WheelItem) convertView;
            HomeTagsResponse.Data item = getItem(position);
            wheelItem.setText(item.getName());
            return convertView;
        }
    }
}
