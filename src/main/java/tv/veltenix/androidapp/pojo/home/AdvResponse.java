package tv.veltenix.androidapp.pojo.home;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of adbanner?: the ad strip items.
 */
public class AdvResponse extends ResponseResult {
    private ArrayList<AdvItem> data;

    public ArrayList<AdvItem> getData() {
        return data;
    }

    /**
     * One ad. rank 9 marks the identity verification ad; the others open url in a web page.
     */
    public static class AdvItem {
        private String banner;
        private int rank;
        private String url;
        private String title;

        public String getBanner() {
            return banner;
        }

        public int getRank() {
            return rank;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
