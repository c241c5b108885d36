package tv.veltenix.androidapp.entity.event;

/**
 * Asks the Found tab to open the news. Step 1: Found shows the news tab; step 2: the news list
 * refreshes.
 */
public class SkipToNewsEvent {
    private int step;

    public SkipToNewsEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
