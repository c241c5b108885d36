package tv.veltenix.androidapp.pojo.home;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of live/tag/list: the live topics offered to an anchor.
 */
public class LiveTagResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
