/*
 * Gson target for a room's admin list. Each Admin wraps its guard, a user shaped exactly like a
 * user-list row.
 */
package tv.veltenix.androidapp.pojo.room;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.user.UserListResponse;

/**
 * Answer of live/{room}/guard/list: the room's admins, each under guard.
 */
public class AdminListResponse extends ResponseResult {
    private ArrayList<Admin> data;

    public ArrayList<Admin> getData() {
        return data;
    }

    public static class Admin implements Serializable {
        private User guard;

        public User getGuard() {
            return guard;
        }
    }

    /**
     * An empty subclass, so a guard parses with the same fields as UserListResponse.User.
     */
    public static class User extends UserListResponse.User {
    }
}
