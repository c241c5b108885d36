package tv.veltenix.androidapp.pojo.ranklist;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of the rankinglist boards: rows of a user (consumer) and the amount (total).
 */
public class ContributionResponse extends ResponseResult {
    private ArrayList<ContributionItem> data;

    public ArrayList<ContributionItem> getData() {
        return data;
    }

    public static class ContributionItem implements Serializable {
        private String total;
        private User consumer;

        public String getTotal() {
            return total;
        }

        public User getConsumer() {
            return consumer;
        }
    }

    /**
     * gender "1" is male; vip_util is the VIP end in epoch seconds; is_follow "1" when the
     * signed-in user follows this one.
     */
    public static class User implements Serializable {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private long vip_util;
        private String rank_id;
        private String is_follow;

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

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }
    }
}
