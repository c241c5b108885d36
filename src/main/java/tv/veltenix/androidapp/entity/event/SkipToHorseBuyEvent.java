package tv.veltenix.androidapp.entity.event;

/**
 * Asks the Found tab to open the mount shop. Step 1: Found shows the market; step 2: the shop
 * shows the mount list.
 */
public class SkipToHorseBuyEvent {
    private int step;

    public SkipToHorseBuyEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
