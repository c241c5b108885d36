package tv.veltenix.androidapp.view.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import library.mlibrary.util.common.CommonUtil;

import tv.veltenix.androidapp.R;

/**
 * Layer of floating hearts (the room's likes): each addHeart() sends a heart of a random colour up
 * from the bottom right along a random curve; it pops in, fades out near the top and is removed.
 */
public class PeriscopeLayout extends FrameLayout {
    private static final int[] HEARTS = {R.drawable.heart0, R.drawable.heart1, R.drawable.heart2,
            R.drawable.heart3, R.drawable.heart4, R.drawable.heart5, R.drawable.heart6,
            R.drawable.heart7, R.drawable.heart8};
    private static final long DURATION = 3000;

    private final Random mRandom = new Random();
    private final int mHeartSize;
    private final int mBottomMargin;
    private final ArrayList<Animator> mRunning = new ArrayList<>();

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeartSize = CommonUtil.dip2px(30, context);
        mBottomMargin = CommonUtil.dip2px(60, context);
    }

    public void addHeart() {
        int width = getWidth();
        int height = getHeight();
        // Not laid out yet: there is no path to fly along.
        if (width == 0 || height == 0) {
            return;
        }
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[mRandom.nextInt(HEARTS.length)]);
        addView(heart, new LayoutParams(mHeartSize, mHeartSize));

        // Cubic Bezier from the bottom right up to the top third, bending at random.
        final float[] xs = {
                width * 0.85f - mHeartSize / 2f,
                randomX(width, 0.5f),
                randomX(width, 0.5f),
                randomX(width, 0.6f)};
        final float[] ys = {
                height - mBottomMargin - mHeartSize,
                height * 0.65f,
                height * 0.4f,
                height * 0.15f};
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                heart.setX(bezier(xs, t));
                heart.setY(bezier(ys, t));
                // Pops in over the first tenth, fades over the last half.
                float scale = Math.min(1f, 0.3f + t * 7f);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                heart.setAlpha(t < 0.5f ? 1f : (1f - t) * 2f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunning.remove(animation);
                removeView(heart);
            }
        });
        mRunning.add(animator);
        animator.start();
    }

    /** x between fromRatio of the width and the right edge, keeping the heart inside. */
    private float randomX(int width, float fromRatio) {
        float from = width * fromRatio;
        return from + mRandom.nextFloat() * (width - mHeartSize - from);
    }

    private static float bezier(float[] p, float t) {
        float u = 1 - t;
        return u * u * u * p[0] + 3 * u * u * t * p[1] + 3 * u * t * t * p[2] + t * t * t * p[3];
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending each animation removes its heart; copy first because the end callback edits the list.
        for (Animator animator : new ArrayList<>(mRunning)) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
