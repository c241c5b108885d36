/*
 * Offers a fixed list of gift quantities in a vertical list; tapping a row reports that number to
 * the Listener and closes the popup. afterOnCreate builds the number list and wires it to the
 * inner Adapter. The Adapter inflates one row per number, fills its Holder's text and attaches the
 * click handler.
 */
package tv.veltenix.androidapp.view.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BasePopWindow;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;

public class SendGiftNumPop extends BasePopWindow {
    private ArrayList<Integer> mNums;
    private Adapter mAdapter;
    @Inject(R.id.rv_num)
    private RecyclerView rv_num;

    private Listener listener;

    public SendGiftNumPop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_sendgift_num);
    }

    @Override
    protected void initViews() {


    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate() {
        // Nine fixed quantities, shown top to bottom in this order; the list is rebuilt each time
        // afterOnCreate runs.
        mNums = new ArrayList<Integer>();
        mNums.add(1);
        mNums.add(50);
        mNums.add(99);
        mNums.add(100);
        mNums.add(300);
        mNums.add(520);
        mNums.add(999);
        mNums.add(1314);
        mNums.add(3344);

        mAdapter = new Adapter(getContext(),mNums);
        rv_num.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_num.setAdapter(mAdapter);
        // Draws the shape_div drawable between rows of the vertical list.
        rv_num.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getContext().getResources().getDrawable(R.drawable.shape_div)));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Binds each Integer from the list to an item_sendgift_num row.
     */
    private class Adapter extends BaseAdapter<Holder,Integer> {

        public Adapter(Context mContext, ArrayList<Integer> datas) {
            super(mContext, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sendgift_num,parent,false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // String.valueOf is needed because setText with an int would be read as a string
            // resource id.
            holder.tv_num.setText(String.valueOf(getItem(position)));
            // A new click handler is set on every bind, so a recycled row reports the number at
            // its current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // The listener field is read at click time, so a listener set after the
                        // popup is built still receives the selection.
                        listener.onSelected(getItem(position));
                    }
                    dismiss();
                }
            });
        }
    }
    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder{
        public @Inject(R.id.tv_num)TextView tv_num;
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Empty default callback, so callers override only onSelected.
     */
    public static class Listener{
        public void onSelected(int num){

        }
    }
}
