package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * Asks the room to send a link-mic request to a user (id and room number, the haoma).
 */
public class ContactEvent implements Serializable {
    private String userid;
    private String usernumber;

    public ContactEvent(String userid, String usernumber) {
        this.userid = userid;
        this.usernumber = usernumber;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsernumber() {
        return usernumber;
    }
}
