package com.bratetix.live.entity;

/**
 * A user made admin of the room (setadminadd).
 */
public class AddAdmin {
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
