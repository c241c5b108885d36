/*
 * Decodes the mount shop answer as a list of groups, each with its own id, name, type and list of
 * HorseItem. The server fields of HorseItem have getters only. Its transient fields are set by
 * client code through setters when the groups are laid out in one grid. Mappers that honour
 * transient, Gson by default among them, skip these fields, and Java serialization does too, so
 * they stay at their defaults until set.
 */
package tv.veltenix.androidapp.pojo.shop.zuojia;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of horse/list?: the mounts on sale, grouped by type.
 */
public class HorseListResponse extends ResponseResult {
    /**
     * Null until decoding fills it, so callers check before iterating.
     */
    private ArrayList<HorseGroup> data;

    public ArrayList<HorseGroup> getData() {
        return data;
    }

    public static class HorseGroup {
        private String id;
        private String name;
        private String type;
        /**
         * Each group's own items; the group's id, name and type are not copied into them by
         * decoding, which is what the transient setters are for.
         */
        private ArrayList<HorseItem> horses;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public ArrayList<HorseItem> getHorses() {
            return horses;
        }
    }

    /**
     * One mount. uptime is the version of its animation files. type, typeid, typename,
     * inVisible, isfirstcolumn and p_position are client state for the grouped grid: the group
     * the item belongs to, the hidden header placeholder, the row start and the group index.
     */
    public static class HorseItem {
        private String id;
        private String name;
        private String images;
        private String price;
        private String aging;
        private String aging_unit;
        /**
         * A number, unlike price and aging, so a missing value is left at 0.
         */
        private int need_exp;
        private String uptime;
        private transient String type;
        private transient String typeid;
        private transient String typename;
        /**
         * Defaults to false, so every decoded item counts as visible until the grid code marks a
         * placeholder.
         */
        private transient boolean inVisible;
        /**
         * Defaults to false; only items the grid code marks begin a row.
         */
        private transient boolean isfirstcolumn;
        /**
         * Defaults to 0, so an item never given a group index reads as belonging to the first
         * group.
         */
        private transient int p_position;

        /**
         * The explicit no-argument constructor lets reflective decoders and the grid code create
         * items without arguments.
         */
        public HorseItem() {
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getPrice() {
            return price;
        }

        public String getAging() {
            return aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public int getNeed_exp() {
            return need_exp;
        }

        public String getUptime() {
            return uptime;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public boolean isInVisible() {
            return inVisible;
        }

        public void setInVisible(boolean inVisible) {
            this.inVisible = inVisible;
        }

        public boolean isfirstcolumn() {
            return isfirstcolumn;
        }

        public void setIsfirstcolumn(boolean isfirstcolumn) {
            this.isfirstcolumn = isfirstcolumn;
        }

        public int getP_position() {
            return p_position;
        }

        public void setP_position(int p_position) {
            this.p_position = p_position;
        }
    }
}
