/*
 * Models a lianghao list reply: the shared ResponseResult fields plus a list of LianghaoItem
 * entries, each holding aging, aging_unit, haoma, id and price as strings.
 */
package tv.veltenix.androidapp.pojo.shop.lianghao;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

public class LianghaoListResponse extends ResponseResult {
    /**
     * Null until setData runs.
     */
    private ArrayList<LianghaoItem> data;

    public ArrayList<LianghaoItem> getData() {
        return data;
    }

    public void setData(ArrayList<LianghaoItem> data) {
        this.data = data;
    }

    /**
     * Serializable so an item can travel through Java serialization, such as an Intent extra.
     */
    public static class LianghaoItem implements Serializable{
        private String aging;
        private String aging_unit;
        private String haoma;
        private String id;
        /**
         * Kept as a String, unlike the long price in GiftListResponse, so callers must parse it
         * before any arithmetic.
         */
        private String price;

        public String getAging() {
            return aging;
        }

        public void setAging(String aging) {
            this.aging = aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public void setAging_unit(String aging_unit) {
            this.aging_unit = aging_unit;
        }

        public String getHaoma() {
            return haoma;
        }

        public void setHaoma(String haoma) {
            this.haoma = haoma;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
