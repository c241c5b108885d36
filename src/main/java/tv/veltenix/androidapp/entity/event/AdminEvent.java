package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * Asks the room to toggle the admin right of a user (posted by the admin list's delete button).
 */
public class AdminEvent implements Serializable {
    private String userid;

    public AdminEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
