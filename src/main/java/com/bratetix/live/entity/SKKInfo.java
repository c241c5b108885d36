/*
 * Holds one like event's room, user id, name and level as strings.
 */
package com.bratetix.live.entity;

/**
 * Someone liked the anchor (SKK).
 */
public class SKKInfo {
    /**
     * Has a setter only, so readers of SKKInfo see the user, name and level but not the room.
     */
    private String roomnumber;
    private String userid;
    private String name;
    private String level;

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
