package lib.flashsupport.entity;

/**
 * One layer's image in one frame: texture file, position (y up from the centre), skews in
 * degrees, scales and alpha 0..255.
 */
public class KeyFrameData {
    public String texName;
    public float x;
    public float y;
    public float skewX;
    public float skewY;
    public float sx;
    public float sy;
    public float alpha;
}
