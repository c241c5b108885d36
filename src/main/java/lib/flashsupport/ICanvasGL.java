package lib.flashsupport;

/**
 * The plist canvas plus what flash key frames need: a skew matrix, a plain scale and an alpha for
 * later draws (kept by save/restore).
 */
public interface ICanvasGL extends lib.plistpng.ICanvasGL {
    void setMatrix(CanvasGL.BitmapMatrix matrix);

    void scale(float sx, float sy);

    void setAlpha(int alpha);
}
