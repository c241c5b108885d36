/*
 * Gson target for the user's mount list. Each Item pairs the ownership record (id, active flag,
 * expiration) with horse_info, which holds the mount's name and images.
 */
package tv.veltenix.androidapp.pojo.personal;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * The user's mounts (users/horse?). active is 1 for the mount in use; expiration is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class MyHorseResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        private int active;
        /**
         * Kept as a string. Parse it with the "yyyy-MM-dd HH:mm:ss" pattern before comparing it
         * with another time.
         */
        private String expiration;
        private HorseInfo horse_info;

        public String getId() {
            return id;
        }

        public int getActive() {
            return active;
        }

        /**
         * setActive changes only this client copy of the flag. Nothing in this class sends the
         * change back.
         */
        public void setActive(int active) {
            this.active = active;
        }

        public String getExpiration() {
            return expiration;
        }

        public HorseInfo getHorse_info() {
            return horse_info;
        }
    }

    public static class HorseInfo {
        private String name;
        private String images;

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }
    }
}
