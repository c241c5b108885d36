package tv.veltenix.androidapp.base.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import library.mlibrary.util.inject.InjectUtil;

/**
 * Adapter whose items fall into groups (getHeaderId, by default from getHeaderString). A group
 * header is drawn above a position that showHeader allows and that starts a new group, and the
 * header of the top group stays pinned at the top of the list until the next one pushes it up.
 * Headers are drawn by a decoration, so item positions are data positions.
 */
public abstract class BaseGroupAdapter<GH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, T> extends BaseAdapter<VH, T> {
    /** Header id of a position without a group. */
    public static final long NO_HEADER = -1;

    private final HeaderDecoration mDecoration = new HeaderDecoration();

    public BaseGroupAdapter(Context context, ArrayList<T> datas) {
        super(context, datas);
    }

    /**
     * View type of the header of position, passed to createGroupItemView.
     */
    public int getGroupItemType(int position) {
        return 0;
    }

    /**
     * Key of position's group; null means no group.
     */
    public String getHeaderString(int position) {
        return null;
    }

    public long getHeaderId(int position) {
        String key = getHeaderString(position);
        return key == null ? NO_HEADER : key.hashCode() & 0x7fffffffL;
    }

    /**
     * Whether position may carry its group's header (for example only the first column of a grid).
     */
    public boolean showHeader(int position) {
        return true;
    }

    /**
     * A header sits above position when it is allowed there and position starts a group.
     */
    boolean hasHeader(int position) {
        long id = getHeaderId(position);
        return id != NO_HEADER && showHeader(position) && (position == 0 || getHeaderId(position - 1) != id);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(mDecoration);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(mDecoration);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public abstract View createGroupItemView(ViewGroup parent, int viewType);

    protected abstract GH createGroupHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBindHeaderViewHolder(GH holder, int position);

    /**
     * Lays out the header views (one per header type) and draws them.
     */
    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        private final SparseArray<GH> mHolders = new SparseArray<GH>();

        /**
         * The header view of position, bound and measured to the list's width.
         */
        private View header(RecyclerView parent, int position) {
            int type = getGroupItemType(position);
            GH holder = mHolders.get(type);
            if (holder == null) {
                View view = createGroupItemView(parent, type);
                holder = createGroupHolder(parent, view, type);
                InjectUtil.inject(holder, view);
                mHolders.put(type, holder);
            }
            onBindHeaderViewHolder(holder, position);
            View view = holder.itemView;
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int heightSpec = view.getLayoutParams().height > 0
                    ? View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }

        private int position(RecyclerView parent, View child) {
            int position = parent.getChildAdapterPosition(child);
            return position >= 0 && position < getItemCount() ? position : RecyclerView.NO_POSITION;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = position(parent, view);
            if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
                outRect.top = header(parent, position).getMeasuredHeight();
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int count = parent.getChildCount();
            int top = parent.getPaddingTop();
            // headers of the groups that start on screen
            View first = null;
            int firstPosition = RecyclerView.NO_POSITION;
            int nextHeaderTop = Integer.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                int position = position(parent, child);
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                if (firstPosition == RecyclerView.NO_POSITION || position < firstPosition) {
                    first = child;
                    firstPosition = position;
                }
                if (hasHeader(position)) {
                    View header = header(parent, position);
                    int headerTop = child.getTop() + (int) child.getTranslationY() - header.getMeasuredHeight();
                    draw(c, parent, header, headerTop);
                    if (headerTop > top && headerTop < nextHeaderTop) {
                        nextHeaderTop = headerTop;
                    }
                }
            }
            // the pinned header of the top group, pushed up by the next group's header
            if (first == null || getHeaderId(firstPosition) == NO_HEADER) {
                return;
            }
            View header = header(parent, firstPosition);
            int height = header.getMeasuredHeight();
            int pinned = Math.min(top, nextHeaderTop - height);
            if (hasHeader(firstPosition)) {
                pinned = Math.max(pinned, first.getTop() - height);
            }
            draw(c, parent, header, pinned);
        }

        private void draw(Canvas c, RecyclerView parent, View header, int top) {
            c.save();
            c.translate(parent.getPaddingLeft(), top);
            header.draw(c);
            c.restore();
        }
    }
}
