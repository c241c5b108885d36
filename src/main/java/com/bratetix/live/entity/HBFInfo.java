/*
 * Carries one red-packet send as plain strings, one field per message key; nothing is parsed or
 * checked, so callers convert any field they need as a number.
 */
package com.bratetix.live.entity;

/**
 * A red packet was sent (HBF): sender, greeting and the packet id to open it with.
 */
public class HBFInfo {
    /**
     * Has a setter but no getter, so code here can store this value but not read it back.
     */
    private String time;
    private String fromname;
    private String fromid;
    /**
     * Has a getter but no setter; only filling that bypasses the setters can give it a value,
     * otherwise it reads null.
     */
    private String avatartime;
    private String word;
    private String uuid;
    private String fromyue;
    private String roomnumber;

    public void setTime(String time) {
        this.time = time;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getAvatartime() {
        return avatartime;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFromyue() {
        return fromyue;
    }

    public void setFromyue(String fromyue) {
        this.fromyue = fromyue;
    }

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }
}
