package library.mlibrary.view.imageview.costumshape;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text has a dark outline, so it stays readable over pictures and video.
 */
public class MagicTextView extends TextView {
    private static final int STROKE_COLOR = Color.parseColor("#B0000000");
    private boolean mDrawingStroke;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First pass: the text's outline in the stroke colour; second pass: the text as it is.
        ColorStateList colors = getTextColors();
        Paint paint = getPaint();
        mDrawingStroke = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(getTextSize() / 8);
        setTextColor(STROKE_COLOR);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(colors);
        mDrawingStroke = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // setTextColor while drawing would otherwise ask for another frame without end.
        if (!mDrawingStroke) {
            super.invalidate();
        }
    }
}
