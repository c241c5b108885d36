package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * The network came back (true) or was lost (false).
 */
public class NetWorkChangeEvent implements Serializable {
    private boolean available;

    public NetWorkChangeEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
