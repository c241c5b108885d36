package library.mlibrary.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Dividers drawn with a drawable: VERTICAL_LIST puts one under every row but the last; GRID_LIST
 * puts one under every cell and between the cells of a row, keeping the cells equally wide. The
 * drawable's intrinsic height is the thickness of horizontal lines, its intrinsic width (or else
 * its height) that of vertical ones; 1 px where it has none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL_LIST = 1;
    public static final int GRID_LIST = 2;

    private final int mOrientation;
    private final Drawable mDivider;
    private final int mHeight;
    private final int mWidth;
    private final Rect mInner = new Rect();

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this(orientation, divider);
    }

    public DividerItemDecoration(int orientation, Drawable divider) {
        mOrientation = orientation;
        mDivider = divider;
        mHeight = Math.max(1, divider.getIntrinsicHeight());
        mWidth = divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : mHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation != GRID_LIST) {
            int position = parent.getChildAdapterPosition(view);
            boolean last = position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
            outRect.set(0, 0, 0, last ? 0 : mHeight);
            return;
        }
        int spans = 1;
        int index = 0;
        int size = 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spans = ((GridLayoutManager) lm).getSpanCount();
            index = lp.getSpanIndex();
            size = lp.getSpanSize();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            spans = ((StaggeredGridLayoutManager) lm).getSpanCount();
            index = lp.getSpanIndex();
            size = lp.isFullSpan() ? spans : 1;
        }
        // Each cell gives up the same total width, so the cells of a row stay equally wide.
        outRect.set(index * mWidth / spans, 0, mWidth - (index + size) * mWidth / spans, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int dx = Math.round(child.getTranslationX());
            int dy = Math.round(child.getTranslationY());
            mInner.set(child.getLeft() - lp.leftMargin + dx, child.getTop() - lp.topMargin + dy,
                    child.getRight() + lp.rightMargin + dx, child.getBottom() + lp.bottomMargin + dy);
            int left = mInner.left - (child.getLeft() - lm.getDecoratedLeft(child));
            int top = mInner.top - (child.getTop() - lm.getDecoratedTop(child));
            int right = mInner.right + (lm.getDecoratedRight(child) - child.getRight());
            int bottom = mInner.bottom + (lm.getDecoratedBottom(child) - child.getBottom());
            // The space the offsets left around the cell, side by side.
            draw(c, left, mInner.bottom, right, bottom);
            draw(c, left, mInner.top, mInner.left, mInner.bottom);
            draw(c, mInner.right, mInner.top, right, mInner.bottom);
            draw(c, left, top, right, mInner.top);
        }
    }

    private void draw(Canvas c, int left, int top, int right, int bottom) {
        if (right > left && bottom > top) {
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
