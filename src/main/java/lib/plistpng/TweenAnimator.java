package lib.plistpng;

/**
 * The animator that DisplayComposer.tween().end() builds. A tween ended without steps keeps the
 * object at its initial parameter for as long as it is shown.
 */
class TweenAnimator implements Animator {
    private final AnimParameter mInitial;
    private boolean mPause;

    TweenAnimator(AnimParameter initial) {
        mInitial = initial;
    }

    @Override
    public void setUp(long currentTime) {
        mPause = false;
    }

    @Override
    public void pause(boolean pause) {
        mPause = pause;
    }

    @Override
    public boolean isPause() {
        return mPause;
    }

    @Override
    public void updateAnimParam(AnimParameter paramOut) {
        paramOut.x = mInitial.x;
        paramOut.y = mInitial.y;
        paramOut.alpha = mInitial.alpha;
        paramOut.scaleX = mInitial.scaleX;
        paramOut.scaleY = mInitial.scaleY;
        paramOut.rotation = mInitial.rotation;
    }

    @Override
    public AnimParameter getInitialAnimParameter() {
        return mInitial;
    }
}
