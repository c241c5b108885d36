/*
 * Gson target for live time totals. Each Item carries one total_time string, which needs
 * converting to a number before any arithmetic.
 */
package tv.veltenix.androidapp.pojo.personal;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Live time totals (total_time_today?, live_time_all?); total_time is in seconds.
 */
public class LiveTimeResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String total_time;

        public String getTotal_time() {
            return total_time;
        }
    }
}
