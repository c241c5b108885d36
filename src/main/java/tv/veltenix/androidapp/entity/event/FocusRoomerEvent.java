package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * Follow state of the room's anchor changed on the user card: event 0 follows, 1 unfollowed.
 */
public class FocusRoomerEvent implements Serializable {
    private int event;

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
