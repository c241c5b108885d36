package library.mlibrary.view.pulltorefresh.pullview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import library.mlibrary.util.common.CommonUtil;

/**
 * Pull to refresh and pull to load more around one content view (the child given in the layout).
 * Dragging down while the pullable view (the content, or the view set with setPullableView) is at
 * its top moves the content down and shows a header; let go past the header's height and the
 * listener's onHeading runs, with the header held until headFinish. Dragging up at the bottom does
 * the same with a footer and onFooting / footFinish, but only while setCanPullFoot(true); with the
 * auto footer on, scrolling the pullable view to its bottom starts loading as well. After a finish
 * the result stays for the stay time, then the content slides back.
 */
public class PullLayout extends ViewGroup {
    private static final int IDLE = 0;
    private static final int PULL_HEAD = 1;
    private static final int RELEASE_HEAD = 2;
    private static final int HEADING = 3;
    private static final int PULL_FOOT = 4;
    private static final int RELEASE_FOOT = 5;
    private static final int FOOTING = 6;
    private static final int DONE = 7;
    /** Finger distance per pixel the content moves. */
    private static final float RESISTANCE = 2f;
    private static final long FRAME_MS = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private View mPullableView;
    private PullListener mListener;
    private CheckPullAbleListener mCheckListener;
    private int mState = IDLE;
    /** Content offset: above 0 the header shows, below 0 the footer. */
    private float mOffset;
    private float mTarget;
    private float mDelayDist;
    private long mHeadStayTime = 300;
    private long mFootStayTime = 300;
    private boolean mCanPullHead = true;
    private volatile boolean mCanPullFoot;
    private boolean mNeedAutoFooter = true;
    private boolean mPulling;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastY;

    private final Runnable mSlide = new Runnable() {
        @Override
        public void run() {
            float diff = mTarget - mOffset;
            float step = Math.max(Math.abs(diff) / 3, CommonUtil.dip2px(2, getContext()));
            setOffset(Math.abs(diff) <= step ? mTarget : mOffset + Math.signum(diff) * step);
            if (mOffset != mTarget) {
                mHandler.postDelayed(this, FRAME_MS);
            } else if (mTarget == 0 && mState != HEADING && mState != FOOTING) {
                changeState(IDLE);
            }
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View pullable = getPullableView();
            if (mNeedAutoFooter && mCanPullFoot && mState == IDLE && !mPulling && pullable != null
                    && pullable.canScrollVertically(-1) && !pullable.canScrollVertically(1)) {
                startFooting();
            }
        }
    };

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = CommonUtil.dip2px(50, context);
        mFooterHeight = CommonUtil.dip2px(50, context);
        mHeader = makeIndicator(context);
        mFooter = makeIndicator(context);
        addView(mHeader);
        addView(mFooter);
        changeState(IDLE);
    }

    private static TextView makeIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#888888"));
        view.setTextSize(14);
        return view;
    }

    /**
     * Empty callbacks to override: onHeading when a refresh starts, onFooting when loading more
     * starts.
     */
    public static abstract class PullListener {
        public void onHeading(PullLayout pullLayout) {
        }

        public void onFooting(PullLayout pullLayout) {
        }
    }

    /**
     * A further condition for pulling the header, asked besides the pullable view being at its top.
     */
    public interface CheckPullAbleListener {
        boolean onCheckHead();
    }

    public void setPullListener(PullListener listener) {
        mListener = listener;
    }

    public void setCheckPullAbleListener(CheckPullAbleListener listener) {
        mCheckListener = listener;
    }

    /**
     * The view whose scroll position decides whether a pull may start; the content by default.
     */
    public void setPullableView(View view) {
        mPullableView = view;
    }

    /**
     * Finger distance in px a drag must cover before the pull starts, against pulls by mistake.
     */
    public void setDelayDist(float dist) {
        mDelayDist = dist;
    }

    /**
     * How long the header and the footer show the result after a finish, in ms.
     */
    public void setStayTime(long ms) {
        mHeadStayTime = ms;
        mFootStayTime = ms;
    }

    public void setFooterStayTime(long ms) {
        mFootStayTime = ms;
    }

    public void setCanPullHead(boolean can) {
        mCanPullHead = can;
    }

    /**
     * Whether there is more to load; may be called from any thread.
     */
    public void setCanPullFoot(boolean can) {
        mCanPullFoot = can;
    }

    /**
     * Whether the header's text shows; pulling works either way.
     */
    public void setNeedHeader(boolean need) {
        mHeader.setVisibility(need ? VISIBLE : INVISIBLE);
    }

    public void setNeedFooter(boolean need) {
        mFooter.setVisibility(need ? VISIBLE : INVISIBLE);
    }

    /**
     * Whether scrolling the pullable view to its bottom loads more by itself.
     */
    public void setNeedAutoFooter(boolean need) {
        mNeedAutoFooter = need;
    }

    /**
     * Starts a refresh as if the user had pulled: the header comes down and onHeading runs.
     */
    public void autoHead() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mState == IDLE || mState == DONE) {
                    startHeading();
                }
            }
        });
    }

    /**
     * Ends a refresh; may be called from any thread.
     */
    public void headFinish() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mState == HEADING) {
                    finish("刷新完成", mHeadStayTime);
                }
            }
        });
    }

    /**
     * Ends a load; may be called from any thread.
     */
    public void footFinish() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mState == FOOTING) {
                    finish("加载完成", mFootStayTime);
                }
            }
        });
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }

    private void finish(String text, long stayTime) {
        changeState(DONE);
        (mOffset > 0 ? mHeader : mFooter).setText(text);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideTo(0);
            }
        }, stayTime);
    }

    private void startHeading() {
        changeState(HEADING);
        slideTo(mHeaderHeight);
        if (mListener != null) {
            mListener.onHeading(this);
        } else {
            headFinish();
        }
    }

    private void startFooting() {
        changeState(FOOTING);
        slideTo(-mFooterHeight);
        if (mListener != null) {
            mListener.onFooting(this);
        } else {
            footFinish();
        }
    }

    private void slideTo(float target) {
        mTarget = target;
        mHandler.removeCallbacks(mSlide);
        mHandler.post(mSlide);
    }

    private void changeState(int state) {
        mState = state;
        switch (state) {
            case IDLE:
                mHeader.setText("下拉刷新");
                mFooter.setText("上拉加载更多");
                break;
            case PULL_HEAD:
                mHeader.setText("下拉刷新");
                break;
            case RELEASE_HEAD:
                mHeader.setText("松开刷新");
                break;
            case HEADING:
                mHeader.setText("正在刷新...");
                break;
            case PULL_FOOT:
                mFooter.setText("上拉加载更多");
                break;
            case RELEASE_FOOT:
                mFooter.setText("松开加载");
                break;
            case FOOTING:
                mFooter.setText("正在加载...");
                break;
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private View getPullableView() {
        return mPullableView != null ? mPullableView : getContent();
    }

    private boolean canStartHead() {
        View pullable = getPullableView();
        return mCanPullHead && pullable != null && !pullable.canScrollVertically(-1)
                && (mCheckListener == null || mCheckListener.onCheckHead());
    }

    private boolean canStartFoot() {
        View pullable = getPullableView();
        return mCanPullFoot && pullable != null && !pullable.canScrollVertically(1);
    }

    private void setOffset(float offset) {
        mOffset = offset;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = y;
                mLastY = y;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moved = y - mDownY;
                // A pull starts on a mainly vertical drag longer than both the touch slop and
                // the delay distance.
                if (!mPulling && mState == IDLE && Math.abs(moved) > Math.max(mTouchSlop, mDelayDist)
                        && Math.abs(moved) > Math.abs(ev.getX() - mDownX)) {
                    if (moved > 0 && canStartHead()) {
                        startPull(ev, PULL_HEAD);
                    } else if (moved < 0 && canStartFoot()) {
                        startPull(ev, PULL_FOOT);
                    }
                }
                if (mPulling) {
                    pull(y - mLastY);
                    mLastY = y;
                    return true;
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The pull takes over the gesture: the children get a cancel.
     */
    private void startPull(MotionEvent ev, int state) {
        mPulling = true;
        // The content follows the finger from here, also when a scrolled list reached its end
        // during the drag.
        mLastY = ev.getY();
        mHandler.removeCallbacks(mSlide);
        changeState(state);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void pull(float dy) {
        float offset = mOffset + dy / RESISTANCE;
        if (mState == PULL_HEAD || mState == RELEASE_HEAD) {
            offset = Math.max(0, Math.min(offset, getHeight()));
            changeState(offset >= mHeaderHeight ? RELEASE_HEAD : PULL_HEAD);
        } else {
            offset = Math.min(0, Math.max(offset, -getHeight()));
            changeState(-offset >= mFooterHeight ? RELEASE_FOOT : PULL_FOOT);
        }
        setOffset(offset);
    }

    private void release() {
        if (mState == RELEASE_HEAD) {
            startHeading();
        } else if (mState == RELEASE_FOOT) {
            startFooting();
        } else {
            slideTo(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (content != null) {
            LayoutParams lp = content.getLayoutParams();
            content.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
            height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        }
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        mHeader.measure(exactWidth, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        mFooter.measure(exactWidth, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = Math.round(mOffset);
        int width = r - l;
        View content = getContent();
        int contentHeight = content == null ? b - t : content.getMeasuredHeight();
        mHeader.layout(0, offset - mHeaderHeight, width, offset);
        if (content != null) {
            content.layout(0, offset, content.getMeasuredWidth(), offset + contentHeight);
        }
        mFooter.layout(0, offset + contentHeight, width, offset + contentHeight + mFooterHeight);
    }
}
