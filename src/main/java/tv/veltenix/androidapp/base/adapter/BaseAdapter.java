/*
 * RecyclerView adapter base over a list kept by reference, so changes to that list appear after a
 * notify. onCreateViewHolder asks the subclass for the item view, then for the holder, then
 * injects the holder's fields from that view. Binding is handed to afterBindViewHolder.
 * notifyDataSetChangedHandler lets worker threads request a refresh.
 */
package tv.veltenix.androidapp.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import library.mlibrary.util.inject.InjectUtil;

/**
 * RecyclerView adapter over a list: subclasses make the item view and its holder, whose @Inject
 * fields are filled from the item view, and bind it in afterBindViewHolder.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private final Context mContext;
    private final ArrayList<T> mDatas;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseAdapter(Context context, ArrayList<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public Context getContext() {
        return mContext;
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, and
        // NullPointerException when the list is null.
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        VH holder = createViewHolder(parent, itemView, viewType);
        // Injection runs after the holder is built, so the holder's constructor cannot use
        // injected fields.
        InjectUtil.inject(holder, itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        afterBindViewHolder(holder, position);
    }

    /**
     * notifyDataSetChanged from any thread.
     */
    public void notifyDataSetChangedHandler() {
        // On the main thread the notify runs at once. From any other thread it is posted, because
        // RecyclerView must be notified on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    protected abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    protected abstract void afterBindViewHolder(VH holder, int position);
}
