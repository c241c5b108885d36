package lib.plistpng;

/**
 * Returned by DisplayBase.drawer(): composes how the object animates.
 */
public class DisplayComposer {
    private final DisplayBase mDisplay;

    DisplayComposer(DisplayBase display) {
        mDisplay = display;
    }

    public Tween tween() {
        return new Tween();
    }

    public class Tween {
        /**
         * Installs the tween's animator on the object; it must run before the object is added to
         * a view.
         */
        public void end() {
            mDisplay.mAnimator = new TweenAnimator(new AnimParameter());
        }
    }
}
