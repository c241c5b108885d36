/*
 * Holds a ViewPager and a row of dots in a FrameLayout. When looping is on and there is more than
 * one page, the pager gets a LoopAdapter that repeats the real pages, and toPager and toPage
 * convert between adapter pages and pager positions; the pager starts in the middle so it can be
 * swiped either way. Every page change passes through the internal listener, which moves the
 * highlighted dot and forwards page numbers to the user's listener. setCanLoop rebuilds the
 * pager's adapter and keeps the current page.
 */
package library.mlibrary.view.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;

/**
 * A ViewPager with a row of page dots over it. Pages can loop (swiping past the last page shows
 * the first); the positions given and reported are always those of the adapter's pages.
 */
public class ConvenientBanner extends FrameLayout {
    /** Pages on either side of the start of a looping pager. */
    private static final int LOOP_ROUNDS = 1000;
    /**
     * Fallback view ids before API 17, counted up across all banners in the process.
     */
    private static int sNextId = 0x00FF0000;

    public enum PageIndicatorAlign {
        /**
         * Gravities are ORed together in setPageIndicatorAlign.
         */
        BOTTOM(Gravity.BOTTOM), CENTER_HORIZONTAL(Gravity.CENTER_HORIZONTAL);

        private final int gravity;

        PageIndicatorAlign(int gravity) {
            this.gravity = gravity;
        }
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    /**
     * One ImageView per dot; the dot's index is the page number it stands for.
     */
    private final ArrayList<ImageView> mDots = new ArrayList<ImageView>();
    /**
     * Null until setPageIndicator; showDot does nothing before then.
     */
    private int[] mDotRes;
    private PagerAdapter mAdapter;
    private boolean mCanLoop;
    /**
     * Receives adapter page numbers, never the looped pager positions.
     */
    private ViewPager.OnPageChangeListener mListener;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // FragmentPagerAdapter needs the pager to have an id of its own.
        mViewPager.setId(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : sNextId++);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        int pad = CommonUtil.dip2px(6, context);
        mIndicator.setPadding(pad, pad / 2, pad, pad / 2);
        // The dots stay hidden until setPageIndicatorVisible(true).
        mIndicator.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = pad;
        addView(mIndicator, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    // With 3 looping pages, pager position 1502 is reported as page 2.
                    mListener.onPageScrolled(toPage(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                showDot(toPage(position));
                if (mListener != null) {
                    mListener.onPageSelected(toPage(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        applyAdapter(0);
    }

    public void setCanLoop(boolean canLoop) {
        if (mCanLoop == canLoop) {
            return;
        }
        // Read before mCanLoop changes, because toPage depends on the current mode.
        int page = toPage(mViewPager.getCurrentItem());
        mCanLoop = canLoop;
        // With no adapter yet, only the flag changes; the next setAdapter uses it.
        if (mAdapter != null) {
            applyAdapter(page);
        }
    }

    /**
     * Moves to page of the adapter.
     */
    public void setCurrentItem(int page) {
        mViewPager.setCurrentItem(toPager(page));
        // The dot is set here as well as through onPageSelected.
        showDot(page);
    }

    /**
     * Listener told of page changes with the adapter's page numbers.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setPageIndicatorVisible(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * count dots; res[0] is the drawable of the other pages' dots, res[1] that of the current one.
     */
    public void setPageIndicator(int[] res, int count) {
        mDotRes = res;
        mIndicator.removeAllViews();
        mDots.clear();
        int gap = CommonUtil.dip2px(3, getContext());
        // The number of dots is set apart from the adapter's page count; a page with no dot of its
        // own lights none.
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            mIndicator.addView(dot);
            mDots.add(dot);
        }
        // Highlights the dot of the page on screen right away.
        showDot(toPage(mViewPager.getCurrentItem()));
    }

    public void setPageIndicatorAlign(PageIndicatorAlign... aligns) {
        // Starts from 0, so BOTTOM alone puts the dots at the bottom left, and BOTTOM with
        // CENTER_HORIZONTAL gives back the constructor's placement.
        int gravity = 0;
        for (PageIndicatorAlign align : aligns) {
            gravity |= align.gravity;
        }
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = gravity;
        mIndicator.requestLayout();
    }

    public void setPageIndicatorBacground(int res) {
        mIndicator.setBackgroundResource(res);
    }

    private void applyAdapter(int page) {
        // An old LoopAdapter is unhooked from the real adapter, so it no longer relays changes for
        // a pager that has dropped it.
        PagerAdapter old = mViewPager.getAdapter();
        if (old instanceof LoopAdapter) {
            ((LoopAdapter) old).detach();
        }
        // With one page a LoopAdapter still wraps it, but its count then equals the real count and
        // toPager stays the identity.
        mViewPager.setAdapter(mCanLoop ? new LoopAdapter(mAdapter) : mAdapter);
        // Moves to the page without animation.
        mViewPager.setCurrentItem(toPager(page), false);
        showDot(page);
    }

    private int pageCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private boolean looping() {
        // One page or none never loops, which matches LoopAdapter.getCount, where counts of 1 or
        // less are not multiplied.
        return mCanLoop && pageCount() > 1;
    }

    private int toPage(int pagerPosition) {
        // With 3 pages, position 1501 gives 1501 % 3 = 1.
        return looping() ? pagerPosition % pageCount() : pagerPosition;
    }

    private int toPager(int page) {
        // With 3 pages, page 0 maps to 3 * 500 = 1500, the middle of the 3000 positions, leaving
        // 1500 on either side.
        return looping() ? pageCount() * (LOOP_ROUNDS / 2) + page : page;
    }

    private void showDot(int page) {
        if (mDotRes == null) {
            return;
        }
        for (int i = 0; i < mDots.size(); i++) {
            // res[1] goes to the current page's dot and res[0] to all others.
            mDots.get(i).setImageResource(mDotRes[i == page ? 1 : 0]);
        }
    }

    /**
     * Repeats the pages of a pager adapter LOOP_ROUNDS times.
     */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter mReal;
        /**
         * Passes the real adapter's change notices on to the pager that uses this wrapper.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter real) {
            mReal = real;
            mReal.registerDataSetObserver(mObserver);
        }

        void detach() {
            mReal.unregisterDataSetObserver(mObserver);
        }

        @Override
        public int getCount() {
            int count = mReal.getCount();
            // 3 real pages give 3000 positions; a single page is not repeated.
            return count > 1 ? count * LOOP_ROUNDS : count;
        }

        private int real(int position) {
            // Folds a pager position back onto a real page: 1504 with 3 pages is page 1.
            return position % mReal.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mReal.instantiateItem(container, real(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mReal.destroyItem(container, real(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page objects are passed through unchanged, so the real adapter's own object checks
            // still hold.
            return mReal.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return mReal.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mReal.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mReal.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mReal.setPrimaryItem(container, real(position), object);
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so the pager gets no saved state from this adapter.
            return null;
        }
    }
}
