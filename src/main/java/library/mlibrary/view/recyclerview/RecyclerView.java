/*
 * The first setOnItemClickListener call builds a GestureDetector and an item touch listener that
 * feeds it intercepted events without claiming them. Scrolling and child clicks therefore keep
 * working. A single tap resolves the item under the finger and hands it to whichever listener is
 * current. The position helpers ask LinearLayoutManager (GridLayoutManager extends it) or
 * StaggeredGridLayoutManager. Other layout managers fall back on the first and last attached
 * children.
 */
package library.mlibrary.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView that reports taps on its items to an OnItemClickListener and tells the
 * positions of the first and last visible items, whatever its layout manager.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {
    private OnItemClickListener mItemClickListener;
    private GestureDetector mTapDetector;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Taps on an item go to listener, unless the item, or the view tapped inside it, handles
     * clicks itself.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
        // Later calls only swap the listener; a second detector would report each tap twice.
        if (mTapDetector != null) {
            return;
        }
        mTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performItemClick(e.getX(), e.getY());
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(android.support.v7.widget.RecyclerView rv, MotionEvent e) {
                // Returning false leaves the gesture to the RecyclerView and its children; the
                // detector only watches.
                mTapDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    private boolean performItemClick(float x, float y) {
        View item = findChildViewUnder(x, y);
        // Items with their own click listener, or with a clickable view under the finger, keep the
        // tap for themselves so it does not fire twice.
        if (item == null || mItemClickListener == null || item.hasOnClickListeners()
                || clickableChildAt(item, x - item.getLeft(), y - item.getTop())) {
            return false;
        }
        int position = getChildAdapterPosition(item);
        // An item that has no adapter position at the moment is not reported.
        if (position == NO_POSITION) {
            return false;
        }
        mItemClickListener.onItemClick(item, position);
        return true;
    }

    /**
     * Whether a clickable view inside group (not group itself) lies under x, y (group's coordinates).
     */
    private static boolean clickableChildAt(View group, float x, float y) {
        if (!(group instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) group;
        // Walks from the last child, which is drawn on top, and recurses into each visible hit
        // with coordinates made relative to it. E.g. 30,40 over a child at left 10, top 20 is
        // checked inside it at 20,20.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                if (child.isClickable() || clickableChildAt(child, x - child.getLeft(), y - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getFirstVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            // A staggered grid gives one position per span.
            return min(((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null));
        }
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(0));
    }

    public int getFirstCompleteVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            return min(((StaggeredGridLayoutManager) lm).findFirstCompletelyVisibleItemPositions(null));
        }
        return getFirstVisiblePosition();
    }

    public int getLastCompleteVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            return max(((StaggeredGridLayoutManager) lm).findLastCompletelyVisibleItemPositions(null));
        }
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(getChildCount() - 1));
    }

    private static int min(int[] positions) {
        int res = NO_POSITION;
        for (int p : positions) {
            // Skips NO_POSITION entries from empty spans, e.g. {4, 2, NO_POSITION} gives 2.
            if (p != NO_POSITION && (res == NO_POSITION || p < res)) {
                res = p;
            }
        }
        return res;
    }

    private static int max(int[] positions) {
        int res = NO_POSITION;
        for (int p : positions) {
            // NO_POSITION is -1, below any real position, so a plain maximum works: {7, -1, 9}
            // gives 9.
            res = Math.max(res, p);
        }
        return res;
    }
}
