package tv.veltenix.androidapp.pojo.personal;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * The user's special numbers (users/haoma?). active is 1 for the number in use; expiration is
 * "yyyy-MM-dd HH:mm:ss"; a price of 0 means the number never expires.
 */
public class MyLiangHaoResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        private String haoma;
        private int active;
        private String expiration;
        private HaomaInfo haoma_info;

        public String getId() {
            return id;
        }

        public String getHaoma() {
            return haoma;
        }

        public int getActive() {
            return active;
        }

        public void setActive(int active) {
            this.active = active;
        }

        public String getExpiration() {
            return expiration;
        }

        public HaomaInfo getHaoma_info() {
            return haoma_info;
        }
    }

    /**
     * Renewal terms: aging units of aging_unit for price coins.
     */
    public static class HaomaInfo {
        private String aging;
        private String aging_unit;
        private int price;

        public String getAging() {
            return aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public int getPrice() {
            return price;
        }
    }
}
