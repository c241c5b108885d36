/*
 * An event value that cannot change: the constructor fixes the user id and name, and the getters
 * only return them.
 */
package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * Opens the room's private chat with a user.
 */
public class RoomChatEvent implements Serializable {
    private String userid;
    private String username;

    public RoomChatEvent(String userid, String username) {
        this.userid = userid;
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
