/*
 * Adds one page of withdrawal records to the shared ResponseResult status; each Item has a numeric
 * status, a creation time kept as text and an amount kept as text.
 */
package tv.veltenix.androidapp.pojo.withdraw;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * A page of withdrawals (withdraw/list?). status: 1 done, 0 pending, other failed; created_at in
 * seconds.
 */
public class WithDrawRecordResponse extends ResponseResult {
    /**
     * Null until decoding fills it.
     */
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        /**
         * An int, so a status missing from the answer is left at 0 and reads as pending.
         */
        private int status;
        private String created_at;
        private String amount;

        public int getStatus() {
            return status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getAmount() {
            return amount;
        }
    }
}
