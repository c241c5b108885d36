package com.bratetix.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout holding a camera preview. Once given an original size it always measures to that
 * size, so a tighter parent cannot squeeze the preview out of shape.
 */
public class InspectFrameLayout extends FrameLayout {
    private int mOriginalWidth, mOriginalHeight;

    public InspectFrameLayout(Context context) {
        super(context);
    }

    public InspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOriginalWH(int width, int height) {
        mOriginalWidth = width;
        mOriginalHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOriginalWidth > 0 && mOriginalHeight > 0) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mOriginalWidth, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mOriginalHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
