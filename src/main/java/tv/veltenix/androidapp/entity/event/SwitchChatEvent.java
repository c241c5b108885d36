package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * Mutes or unmutes a user in the room (each event flips the state).
 */
public class SwitchChatEvent implements Serializable {
    private String userid;

    public SwitchChatEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
