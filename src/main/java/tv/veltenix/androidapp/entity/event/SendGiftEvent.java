package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * Opens the gift dialog for sending to a user.
 */
public class SendGiftEvent implements Serializable {
    private String userid;

    public SendGiftEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
