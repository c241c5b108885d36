package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * The current user sent count pieces of a gift, so the bag count of that gift changes.
 */
public class NotifyBagCountEvent implements Serializable {
    private String giftid;
    private int count;

    public NotifyBagCountEvent(String giftid, int count) {
        this.giftid = giftid;
        this.count = count;
    }
}
