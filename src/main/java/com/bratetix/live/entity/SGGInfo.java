/*
 * Bundles one gift event: gift identity and media fields, the receiver, the sender with level, the
 * reward_multiple and reward_money values, two more string values and extra display data. Every
 * field but time is a string taken as is, and most have both a getter and a setter.
 */
package com.bratetix.live.entity;

/**
 * A gift sent in the room (SGG); name, avatar time and arrival time are added by the room screen.
 */
public class SGGInfo {
    private String giftimg;
    /**
     * A string, so any count arithmetic needs Integer parsing, which fails on empty or non-numeric
     * text.
     */
    private String giftcount;
    private String toid;
    private String toname;
    private String fromid;
    private String fromlevel;
    private String fromname;
    /**
     * This field and reward_money have setters only, so nothing in this class reads them back.
     */
    private String reward_multiple;
    private String reward_money;
    private String giftid;
    /**
     * Passed through untouched; the class never checks it against giftid or giftimg.
     */
    private String giftflash;
    private String fromyue;
    private String toyue;
    private String giftname;
    private String update_avatar_time;
    /**
     * The only primitive field: a long that reads 0 until setTime is called, so 0 means never set
     * rather than a real value.
     */
    private long time;

    public String getGiftimg() {
        return giftimg;
    }

    public void setGiftimg(String giftimg) {
        this.giftimg = giftimg;
    }

    public String getGiftcount() {
        return giftcount;
    }

    public void setGiftcount(String giftcount) {
        this.giftcount = giftcount;
    }

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromlevel() {
        return fromlevel;
    }

    public void setFromlevel(String fromlevel) {
        this.fromlevel = fromlevel;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public void setReward_multiple(String reward_multiple) {
        this.reward_multiple = reward_multiple;
    }

    public void setReward_money(String reward_money) {
        this.reward_money = reward_money;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getGiftflash() {
        return giftflash;
    }

    public void setGiftflash(String giftflash) {
        this.giftflash = giftflash;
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

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }

    public long getTime() {
        return time;
    }

    /**
     * Takes any long, negatives included; no unit or range is enforced here.
     */
    public void setTime(long time) {
        this.time = time;
    }
}
