package library.mlibrary.view.wheelview.wheelview_one.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.view.wheelview.wheelview_one.widget.WheelItem;

/**
 * The rows of a WheelView over a list: by default a WheelItem showing setData(item), which is
 * the item's toString unless overridden; bindView may be overridden for other rows.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private List<T> mList = new ArrayList<T>();

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list shown; set by WheelView.setWheelData.
     */
    public void setWheelData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new WheelItem(mContext);
        }
        ((WheelItem) convertView).setText(setData(getItem(position)));
        return convertView;
    }

    /**
     * The text of item's row.
     */
    public String setData(T item) {
        return String.valueOf(item);
    }
}
