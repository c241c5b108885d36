/*
 * Adds the decoded help topic list to the shared ResponseResult status; each Item pairs an id with
 * a display title, read through getters only.
 */
package tv.veltenix.androidapp.pojo.setting;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * The help topics (help/list?); each id names a help page.
 */
public class HelpListResponse extends ResponseResult {
    /**
     * Uninitialized, so it is null until decoding fills it.
     */
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
