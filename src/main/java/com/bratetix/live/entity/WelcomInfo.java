package com.bratetix.live.entity;

/**
 * Someone joined the room (welcome). Filled by Gson from the join JSON:
 * {"userinfo":{"userid","nickname","viplevel","richlevel","update_avatar_time"},"car":{"giftid","giftname"}};
 * car is absent when the user has no mount.
 */
public class WelcomInfo {
    private Userinfo userinfo;
    private Car car;

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public Car getCar() {
        return car;
    }

    public static class Userinfo {
        private String userid;
        private String nickname;
        private String viplevel;
        /** Rank id of the level table. */
        private int richlevel;
        private String update_avatar_time;

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getViplevel() {
            return viplevel;
        }

        public int getRichlevel() {
            return richlevel;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }
    }

    /** The mount the user enters with. */
    public static class Car {
        private String giftid;
        private String giftname;

        public String getGiftid() {
            return giftid;
        }

        public String getGiftname() {
            return giftname;
        }
    }
}
