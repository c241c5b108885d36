/*
 * On each draw, asks its animator to refresh its own animation parameters, then combines them with
 * the parent's. Position and rotation are added, scales are multiplied, and alpha is scaled by the
 * parent alpha before the drawer is called.
 */
package lib.plistpng;

import android.support.annotation.NonNull;

import lib.plistpng.util.Util;

public class DisplayObject extends DisplayBase{
    public DisplayObject(){
    }

    public DisplayObject(int priority){
        super(priority);
    }

    /**
     * 同{@link DisplayBase#drawer(Drawer)}
     */
    public DisplayComposer with(Drawer drawer) {
        return drawer(drawer);
    }

    @Override
    void draw(@NonNull ICanvasGL canvas, @NonNull AnimParameter param) {
        // This must run first so the values passed to the drawer belong to the current moment.
        mAnimator.updateAnimParam(mAnimParameter);

        mDrawer.draw(canvas,
                mAnimParameter.x + param.x,
                mAnimParameter.y + param.y,
                (int) (mAnimParameter.alpha * Util.convertAlphaIntToFloat(param.alpha)),
                mAnimParameter.scaleX * param.scaleX,
                mAnimParameter.scaleY * param.scaleY,
                mAnimParameter.rotation + param.rotation);
    }
}
