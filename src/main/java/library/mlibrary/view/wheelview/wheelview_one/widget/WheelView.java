package library.mlibrary.view.wheelview.wheelview_one.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.view.wheelview.wheelview_one.adapter.ArrayWheelAdapter;

/**
 * A scrolling picker: a list showing wheelSize rows with the selected item in the middle one,
 * between two lines. When a scroll stops, the row nearest the middle snaps into it and becomes
 * the selection. Every change of selection (by scrolling, setSelection or new data, which selects
 * the first item) is reported to the listener. A joined wheel shows, for each item of this one,
 * the list the join data give for it.
 */
public class WheelView<T> extends ListView {
    private static final int UNSELECTED_COLOR = Color.parseColor("#999999");

    private final int mItemHeight;
    private final Paint mLinePaint = new Paint();
    private final InnerAdapter mInner = new InnerAdapter();
    private int mWheelSize = 3;
    private List<T> mData = new ArrayList<T>();
    private ArrayWheelAdapter<T> mAdapter;
    private int mSelection = -1;
    private OnWheelItemSelectedListener<T> mListener;
    private WheelView mJoin;
    private HashMap<T, ? extends List> mJoinDatas;
    private WheelViewStyle mStyle = new WheelViewStyle();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = CommonUtil.dip2px(40, context);
        mLinePaint.setStrokeWidth(Math.max(1, CommonUtil.dip2px(1, context)));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setAdapter(mInner);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                paintRows();
            }
        });
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    /**
     * Colours of the wheel: its background and the text of the selected row.
     */
    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int selectedTextColor = Color.BLACK;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /**
     * Rows shown at once; an even number is made odd so one row is the middle.
     */
    public void setWheelSize(int size) {
        mWheelSize = Math.max(1, size % 2 == 0 ? size + 1 : size);
        mInner.notifyDataSetChanged();
        requestLayout();
        if (mSelection >= 0) {
            super.setSelection(mSelection);
        }
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        adapter.setWheelData(mData);
        mInner.notifyDataSetChanged();
    }

    /**
     * Shows list and selects its first item.
     */
    public void setWheelData(List<T> list) {
        mData = list == null ? new ArrayList<T>() : list;
        if (mAdapter != null) {
            mAdapter.setWheelData(mData);
        }
        mInner.notifyDataSetChanged();
        mSelection = -1;
        setSelection(0);
    }

    /**
     * Brings the item at position into the middle row and selects it.
     */
    @Override
    public void setSelection(int position) {
        if (mData.isEmpty()) {
            return;
        }
        position = Math.max(0, Math.min(position, mData.size() - 1));
        // With wheelSize / 2 blank rows above the items, the list row at the top is the item in
        // the middle.
        super.setSelection(position);
        select(position);
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        setBackgroundColor(style.backgroundColor);
        paintRows();
        invalidate();
    }

    /**
     * wheel shows, for the item selected here, the list joinDatas gives for it.
     */
    public void join(WheelView wheel) {
        mJoin = wheel;
        updateJoin();
    }

    public void joinDatas(HashMap<T, ? extends List> datas) {
        mJoinDatas = datas;
        updateJoin();
    }

    @SuppressWarnings("unchecked")
    private void updateJoin() {
        if (mJoin == null || mJoinDatas == null || mSelection < 0) {
            return;
        }
        List list = mJoinDatas.get(mData.get(mSelection));
        mJoin.setWheelData(list == null ? new ArrayList() : list);
    }

    private void select(int position) {
        if (position == mSelection) {
            return;
        }
        mSelection = position;
        paintRows();
        if (mListener != null) {
            mListener.onItemSelected(position, mData.get(position));
        }
        updateJoin();
    }

    /**
     * After a scroll: the row nearest the middle is selected and scrolled exactly into it.
     */
    private void settle() {
        View top = getChildAt(0);
        if (top == null || mData.isEmpty()) {
            return;
        }
        int hidden = -top.getTop();
        int position = getFirstVisiblePosition() + (hidden > mItemHeight / 2 ? 1 : 0);
        position = Math.max(0, Math.min(position, mData.size() - 1));
        if (hidden != 0 || getFirstVisiblePosition() != position) {
            smoothScrollToPositionFromTop(position, 0, 100);
        }
        select(position);
    }

    private int half() {
        return mWheelSize / 2;
    }

    /**
     * Colours the text rows: the selection's in the style's colour, the others grey.
     */
    private void paintRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                boolean selected = first + i - half() == mSelection;
                ((TextView) child).setTextColor(selected ? mStyle.selectedTextColor : UNSELECTED_COLOR);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mLinePaint.setColor(mStyle.selectedTextColor);
        float top = half() * mItemHeight;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }

    /**
     * The wheel adapter's rows with wheelSize / 2 blank rows above and below them.
     */
    private class InnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getCount() + 2 * half();
        }

        @Override
        public Object getItem(int position) {
            return isBlank(position) ? null : mAdapter.getItem(position - half());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isBlank(position) ? 0 : 1;
        }

        private boolean isBlank(int position) {
            return position < half() || position >= half() + mAdapter.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = isBlank(position) ? (convertView != null ? convertView : new View(getContext()))
                    : mAdapter.getView(position - half(), convertView, parent);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(position - half() == mSelection ? mStyle.selectedTextColor : UNSELECTED_COLOR);
            }
            return view;
        }
    }
}
