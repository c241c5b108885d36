package lib.plistpng;

/**
 * Drawing parameters of one display object: offset, alpha (0..255), scale and rotation in
 * degrees. A new one is the identity: no offset, opaque, unscaled, unrotated.
 */
public class AnimParameter {
    public float x;
    public float y;
    public int alpha = 255;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float rotation;
}
