package tv.veltenix.androidapp.pojo.room;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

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

    /**
     * gender "1" is male; vip_util is the VIP end in epoch seconds.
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
