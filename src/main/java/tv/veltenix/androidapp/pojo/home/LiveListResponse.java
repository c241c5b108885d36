/*
 * Gson target for the live room lists: data holds one LiveItem per room, each with its anchor as a
 * nested User. Besides the parsed fields, LiveItem has transient fields that Gson neither reads
 * nor writes. After parsing, these keep their Java defaults (false, 0, null) until client code
 * sets them through the setters.
 */
package tv.veltenix.androidapp.pojo.home;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of the live room lists (live/list/...): one item per anchor's room.
 */
public class LiveListResponse extends ResponseResult {
    private ArrayList<LiveItem> data;

    public ArrayList<LiveItem> getData() {
        return data;
    }

    /**
     * A room. endtime is empty while the anchor is live. inVisible, isfirst, headid and headname
     * are client state for the grouped grid (hidden header placeholders and group headers).
     */
    public static class LiveItem {
        private User anchor;
        private String location;
        private String endtime;
        private String people_num;
        private String viewhistory;
        private transient boolean inVisible;
        private transient boolean isfirst;
        /**
         * headid is a long, so it reads 0 on every parsed item until setHeadid assigns a group.
         */
        private transient long headid;
        private transient String headname;

        /**
         * The no-argument constructor lets client code build items that no JSON backs, such as
         * placeholder cells. Gson also uses it when it is present.
         */
        public LiveItem() {
        }

        public User getAnchor() {
            return anchor;
        }

        public String getLocation() {
            return location;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getPeople_num() {
            return people_num;
        }

        public String getViewhistory() {
            return viewhistory;
        }

        public boolean isInVisible() {
            return inVisible;
        }

        public void setInVisible(boolean inVisible) {
            this.inVisible = inVisible;
        }

        public boolean isfirst() {
            return isfirst;
        }

        public void setIsfirst(boolean isfirst) {
            this.isfirst = isfirst;
        }

        public long getHeadid() {
            return headid;
        }

        public void setHeadid(long headid) {
            this.headid = headid;
        }

        public String getHeadname() {
            return headname;
        }

        public void setHeadname(String headname) {
            this.headname = headname;
        }
    }

    /**
     * The anchor. gender "1" is male; vip_util is the VIP end in epoch seconds.
     */
    public static class User {
        private String id;
        private String nickname;
        private String live_banner;
        private String rank_id;
        private String haoma;
        /**
         * gender is a String here, unlike the int gender of the post and comment User classes.
         * Test it with "1".equals(gender), not ==.
         */
        private String gender;
        private String update_avatar_time;
        /**
         * Epoch seconds, so compare it with the current time divided by 1000, not with raw
         * milliseconds.
         */
        private long vip_util;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLive_banner() {
            return live_banner;
        }

        public String getRank_id() {
            return rank_id;
        }

        public String getHaoma() {
            return haoma;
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
    }
}
