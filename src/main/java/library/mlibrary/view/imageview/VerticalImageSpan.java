/*
 * getSize widens the line's ascent and descent around the text's middle where the drawable is
 * taller, and draw moves the drawable so its middle sits at that same height.
 */
package library.mlibrary.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in text, centred on the line's text instead of sitting on its baseline; the line grows
 * where the image is taller than the text.
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.descent - pfm.ascent;
            int half = rect.height() / 2;
            // Example: ascent -40 and descent 10 give textHeight 50 and centre -15; an 80px-high
            // image has half 40, so ascent becomes -55 and descent stays 10.
            int center = pfm.ascent + textHeight / 2;
            fm.ascent = Math.min(pfm.ascent, center - half);
            fm.descent = Math.max(pfm.descent, center + half);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The advance is the drawable's right bound.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline; (ascent + descent) / 2 is the text's middle from it, and taking off
        // half the drawable's height gives its top.
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
