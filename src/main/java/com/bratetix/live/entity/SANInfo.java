/*
 * Keeps the announcement text, its room and sender, and two further string values, all unparsed;
 * every field has a getter and a setter and nothing is derived.
 */
package com.bratetix.live.entity;

/**
 * A platform-wide announcement (SAN) and the balances after paying for it.
 */
public class SANInfo {
    private String roomnumber;
    private String msg;
    private String fromname;
    private String fromid;
    /**
     * Kept as a string like every other field, so arithmetic or number formatting on this and
     * toyue must parse them first; an unset field reads null.
     */
    private String fromyue;
    private String toyue;

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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
