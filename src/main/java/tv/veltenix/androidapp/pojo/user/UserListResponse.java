package tv.veltenix.androidapp.pojo.user;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * A page of users: fans?, follows?, search?, search-friend? and blacklist/list?. gender "1" is
 * male; vip_util is in seconds.
 */
public class UserListResponse extends ResponseResult {
    private ArrayList<User> data;

    public ArrayList<User> getData() {
        return data;
    }

    /**
     * Also the user of the room's admin, ban and kick lists.
     */
    public static class User implements Serializable {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private long vip_util;
        private String rank_id;
        private String summary;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public long getVip_util() {
            return vip_util;
        }

        public String getRank_id() {
            return rank_id;
        }

        public String getSummary() {
            return summary;
        }
    }
}
