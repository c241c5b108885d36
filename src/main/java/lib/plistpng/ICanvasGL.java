package lib.plistpng;

import android.graphics.Rect;

/**
 * The canvas the drawers paint on. Transforms apply to later draws until restore; bitmaps are
 * named by file path.
 */
public interface ICanvasGL {
    void save();

    void restore();

    void scale(float sx, float sy, float px, float py);

    void rotate(float degrees, float px, float py);

    void translate(float dx, float dy);

    int getWidth();

    int getHeight();

    void drawBitmap(String filePath, Rect src, Rect dst);
}
