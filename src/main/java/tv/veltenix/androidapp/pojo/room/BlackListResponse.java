package tv.veltenix.androidapp.pojo.room;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.user.UserListResponse;

/**
 * Answer of live/{room}/ban/kick/list: the muted users (bans) and the kicked ones (kicks).
 */
public class BlackListResponse extends ResponseResult {
    private ArrayList<User> bans;
    private ArrayList<User> kicks;

    public ArrayList<User> getBans() {
        return bans;
    }

    public ArrayList<User> getKicks() {
        return kicks;
    }

    public static class User extends UserListResponse.User {
    }
}
