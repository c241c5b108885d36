/*
 * Single-method callback, registered through SpriteSheetDrawer as the sprite sheet's finish
 * callback.
 */
package lib.plistpng.callback;

public interface AnimCallBack {
    void call();
}
