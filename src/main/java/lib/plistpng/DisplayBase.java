package lib.plistpng;

/**
 * An object a GL view shows: a drawer that paints frames and an animator that places them.
 * Views draw lower priorities first. Nothing is drawn or advanced before setUp or after disable.
 */
public abstract class DisplayBase implements Comparable<DisplayBase> {
    /** The parameter of the view itself, which objects combine with their own. */
    private static final AnimParameter ROOT = new AnimParameter();

    protected Animator mAnimator;
    protected AnimParameter mAnimParameter = new AnimParameter();
    protected Drawer mDrawer;
    protected volatile boolean mEnabled;
    private final int mPriority;

    public DisplayBase() {
        this(0);
    }

    public DisplayBase(int priority) {
        mPriority = priority;
    }

    public DisplayComposer drawer(Drawer drawer) {
        mDrawer = drawer;
        return new DisplayComposer(this);
    }

    /**
     * Called by the view when the object is added.
     */
    public void setUp(long currentTime) {
        mAnimator.setUp(currentTime);
        mEnabled = true;
    }

    /**
     * Called by the view when the object is removed.
     */
    public void disable() {
        mEnabled = false;
    }

    public void draw(ICanvasGL canvas) {
        if (mEnabled) {
            draw(canvas, ROOT);
        }
    }

    abstract void draw(ICanvasGL canvas, AnimParameter param);

    /**
     * One tick of the view's frame clock.
     */
    public void updateSpriteFrame() {
        if (mEnabled) {
            mDrawer.updateSpriteFrame();
        }
    }

    @Override
    public int compareTo(DisplayBase another) {
        return mPriority < another.mPriority ? -1 : (mPriority == another.mPriority ? 0 : 1);
    }
}
