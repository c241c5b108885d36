package lib.flashsupport;

/**
 * What LuxGiftView adds to FlashGLView: new DisplayObject().with(drawer).tween().end().
 */
public class DisplayObject extends DisplayBase {
}
