/*
 * Holds a room's decoded viewer list: a status code, a viewer count and a list of users, each with
 * an id, two level strings and an avatar update time, all kept as text. Fields have no setters, so
 * values arrive only through reflective decoding, and Serializable lets both classes be written
 * out with Java serialization.
 */
package tv.veltenix.androidapp.pojo.room;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of getuserlist: code "200" on success, num viewers in the room and one page of them.
 */
public class UserList implements Serializable {
    private String code;
    private String num;
    /**
     * Uninitialized, so it is null when no list was decoded; num is separate text and need not
     * equal this list's size.
     */
    private ArrayList<User> user;

    public String getCode() {
        return code;
    }

    public String getNum() {
        return num;
    }

    public ArrayList<User> getUser() {
        return user;
    }

    public static class User implements Serializable {
        private String userid;
        private String viplevel;
        private String richlevel;
        private String update_avatar_time;

        public String getUserid() {
            return userid;
        }

        public String getViplevel() {
            return viplevel;
        }

        public String getRichlevel() {
            return richlevel;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }
    }
}
