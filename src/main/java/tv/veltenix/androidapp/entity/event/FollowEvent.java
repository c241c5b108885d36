package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * A user was followed (true) or unfollowed (false) from the profile page.
 */
public class FollowEvent implements Serializable {
    private String userid;
    private boolean follow;

    public FollowEvent(String userid, boolean follow) {
        this.userid = userid;
        this.follow = follow;
    }
}
