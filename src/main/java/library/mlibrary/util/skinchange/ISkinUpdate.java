/*
 * Observers implement this to refresh their views when the skin changes.
 */
package library.mlibrary.util.skinchange;

public interface ISkinUpdate {

    /**
     * 发生改变时候的调用
     */
    void onThemeUpdate();
}
