package tv.veltenix.androidapp.pojo.personal;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Live time over a date range (live_anytime?); total_time is in seconds.
 */
public class TotalTimeResponse extends ResponseResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String total_time;

        public String getTotal_time() {
            return total_time;
        }
    }
}
