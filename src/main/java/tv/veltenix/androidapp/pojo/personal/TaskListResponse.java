/*
 * Gson target for the task list. Each Item holds a task's id, name, description, reward as a
 * string and an int status.
 */
package tv.veltenix.androidapp.pojo.personal;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * The user's tasks (task/list?). status: 0 not done yet, 1 done and the reward waits, 2 reward
 * taken.
 */
public class TaskListResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        private String name;
        private String content;
        private String reward;
        private int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }

        /**
         * setStatus changes only the client copy, for instance from 1 to 2 once the reward has
         * been taken.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
