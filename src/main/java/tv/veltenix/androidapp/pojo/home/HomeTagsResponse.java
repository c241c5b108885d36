package tv.veltenix.androidapp.pojo.home;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of the tag and category lists (tags/anchor?, post/cate?, post2/cate?).
 */
public class HomeTagsResponse extends ResponseResult {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * One tag. isselected is client state only: the tag strip's current choice.
     */
    public static class Data {
        private String id;
        private String name;
        private transient boolean isselected;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isselected() {
            return isselected;
        }

        public void setIsselected(boolean isselected) {
            this.isselected = isselected;
        }
    }
}
