package lib.flashsupport.callback;

/**
 * The flash sprite sheet's end callback; the same contract as the plist one.
 */
public interface AnimCallBack extends lib.plistpng.callback.AnimCallBack {
}
