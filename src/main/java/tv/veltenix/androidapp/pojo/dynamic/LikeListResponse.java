/*
 * Gson target for a post's liker list. number is a string, and each LikeItem wraps one User.
 */
package tv.veltenix.androidapp.pojo.dynamic;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of a post's liker list: the total like count and the first likers.
 */
public class LikeListResponse extends ResponseResult {
    private String number;
    private ArrayList<LikeItem> likepeople;

    public String getNumber() {
        return number;
    }

    public ArrayList<LikeItem> getLikepeople() {
        return likepeople;
    }

    public static class LikeItem {
        private User user;

        public User getUser() {
            return user;
        }
    }

    /**
     * Declares only id and update_avatar_time. A default Gson skips any other keys the JSON
     * carries for this user.
     */
    public static class User {
        private String id;
        private String update_avatar_time;

        public String getId() {
            return id;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }
    }
}
