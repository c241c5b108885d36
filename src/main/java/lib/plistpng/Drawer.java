/*
 * Renderer-style contract: advance the sprite frame, and draw it with offset, alpha, scale and
 * rotation.
 */
package lib.plistpng;

/**
 *
 * 一个类似 Renderer 的接口，用于提供动画帧的绘图信息
 */
public interface Drawer {

    void updateSpriteFrame();

    void draw(ICanvasGL canvas,
              float offsetX, float offsetY, int alpha, float scaleX, float scaleY, float rotation);

}
