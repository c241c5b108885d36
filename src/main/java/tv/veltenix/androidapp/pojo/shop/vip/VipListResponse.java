/*
 * Adds the decoded VIP plan list to the shared ResponseResult status; each Vip gives an id, a name
 * and a price kept as text, so any arithmetic on the price needs parsing first.
 */
package tv.veltenix.androidapp.pojo.shop.vip;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of vip/list?: the VIP plans on sale.
 */
public class VipListResponse extends ResponseResult {
    /**
     * Null until decoding sets it; there is no initial empty list.
     */
    private ArrayList<Vip> data;

    public ArrayList<Vip> getData() {
        return data;
    }

    public static class Vip {
        private String id;
        private String name;
        private String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }
}
