/*
 * Serializable holder for a frame's position, size, translation, offset, scale and rotated flag.
 */
package lib.flashsupport.entity;

import java.io.Serializable;

public class FrameInfo implements Serializable
{
    public float x ;
    public float y ;
    public float width ;
    public float height ;
    public float transx ;
    public float transy ;
    public float offx ;
    public float offy ;
    public float scale ;
    public boolean rotated ;
}
