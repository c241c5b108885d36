/*
 * Holds one fly-screen message with its sender fields and two more string values; every field is a
 * string and none is checked or parsed.
 */
package com.bratetix.live.entity;

/**
 * A fly-screen message (SFM), possibly from another room, and the balances after it.
 */
public class SFMInfo {
    /**
     * Write-only in this class, so code reading an SFMInfo cannot get the room back through it.
     */
    private String roomnumber;
    private String msg;
    private String fromid;
    private String fromname;
    /**
     * This and toyue stay null until set, since the class has no constructor that fills any field.
     */
    private String fromyue;
    private String toyue;

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromyue() {
        return fromyue;
    }

    public void setFromyue(String fromyue) {
        this.fromyue = fromyue;
    }

    public String getToyue() {
        return toyue;
    }

    public void setToyue(String toyue) {
        this.toyue = toyue;
    }
}
