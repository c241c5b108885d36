package tv.veltenix.androidapp.entity.event;

/**
 * Asks the Found tab to open the VIP shop. Step 0: switch to the Found tab; step 1: Found shows
 * the market; step 2: the shop shows the VIP list.
 */
public class SkipToVipBuyEvent {
    private int step;

    public SkipToVipBuyEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
