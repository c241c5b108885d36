package tv.veltenix.androidapp.pojo.dynamic;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of the post lists (post/list, post2/list, post3/list): trade, showcase and video posts;
 * data_hot holds the top posts where a list has them.
 */
public class DynamicListResponse extends ResponseResult {
    private ArrayList<DynamicItem> data;
    private ArrayList<DynamicItem> data_hot;

    public ArrayList<DynamicItem> getData() {
        return data;
    }

    public ArrayList<DynamicItem> getData_hot() {
        return data_hot;
    }

    /**
     * One post, passed whole in intents and events. The detail endpoints answer with the item's
     * fields at the top level, so it carries api_code and api_msg too. A post with vod_id set is a
     * video; created_at is in epoch seconds.
     */
    public static class DynamicItem extends ResponseResult {
        private String id;
        private String vod_id;
        private User user;
        private String content;
        private String price;
        private ArrayList<String> imgs;
        private ArrayList<String> imgs_thumb;
        private long created_at;
        private int like_num;
        private int comment_num;
        private String view_num;
        private String ishot;

        public String getId() {
            return id;
        }

        public String getVod_id() {
            return vod_id;
        }

        public User getUser() {
            return user;
        }

        public String getContent() {
            return content;
        }

        public String getPrice() {
            return price;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }

        public ArrayList<String> getImgs_thumb() {
            return imgs_thumb;
        }

        public long getCreated_at() {
            return created_at;
        }

        public int getLike_num() {
            return like_num;
        }

        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public String getView_num() {
            return view_num;
        }

        public String getIshot() {
            return ishot;
        }

        public void setIshot(String ishot) {
            this.ishot = ishot;
        }
    }

    /**
     * The author. gender 1 is male; vip_util is the VIP end in epoch seconds.
     */
    public static class User implements Serializable {
        private String id;
        private String nickname;
        private int gender;
        private String update_avatar_time;
        private long vip_util;
        private String rank_id;
        private String live_banner;
        private String haoma;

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

        public String getLive_banner() {
            return live_banner;
        }

        public String getHaoma() {
            return haoma;
        }
    }
}
