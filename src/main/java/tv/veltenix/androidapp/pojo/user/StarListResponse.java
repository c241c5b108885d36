package tv.veltenix.androidapp.pojo.user;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * The star signs with how well each matches the signed-in user's own (auto-match?); match is a
 * percentage.
 */
public class StarListResponse extends ResponseResult {
    private ArrayList<Star> data;

    public ArrayList<Star> getData() {
        return data;
    }

    public static class Star {
        private String id;
        private String name;
        private int match;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getMatch() {
            return match;
        }
    }
}
