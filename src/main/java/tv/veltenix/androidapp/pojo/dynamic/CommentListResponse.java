package tv.veltenix.androidapp.pojo.dynamic;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of a post's comment list and of adding a comment (which returns the fresh first page).
 */
public class CommentListResponse extends ResponseResult {
    private ArrayList<CommentItem> data;

    public ArrayList<CommentItem> getData() {
        return data;
    }

    /**
     * One comment; created_at is in epoch seconds.
     */
    public static class CommentItem {
        private String id;
        private User user;
        private long created_at;
        private String content;

        public String getId() {
            return id;
        }

        public User getUser() {
            return user;
        }

        public long getCreated_at() {
            return created_at;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The commenter. gender 1 is male; vip_util is the VIP end in epoch seconds.
     */
    public static class User {
        private String id;
        private String nickname;
        private int gender;
        private String update_avatar_time;
        private long vip_util;
        private String rank_id;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public int getGender() {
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
    }
}
