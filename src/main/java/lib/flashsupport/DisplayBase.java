package lib.flashsupport;

import lib.flashsupport.drawer.BaseDrawer;

/**
 * A plist display object that FlashGLView moves on by elapsed time instead of plain ticks.
 */
public abstract class DisplayBase extends lib.plistpng.DisplayObject {

    public void updateSpriteFrame(long elapsedMs) {
        if (!mEnabled) {
            return;
        }
        if (mDrawer instanceof BaseDrawer) {
            ((BaseDrawer) mDrawer).updateSpriteFrame(elapsedMs);
        } else {
            mDrawer.updateSpriteFrame();
        }
    }
}
