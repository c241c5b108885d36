/*
 * Holds one user's account and profile values as plain private fields behind getters and setters
 * that pass values in and out with no check or conversion. Nothing is derived here: counts are
 * longs, money and point amounts stay strings, and the WeChat binding is a nested object that
 * cannot change after construction. Until set, strings and wxOAuth are null, numbers 0 and flags
 * false, except pushOn, which starts true.
 */
package tv.veltenix.androidapp.entity;

import java.io.Serializable;

/**
 * The signed-in user (kept by App across starts as JSON: field names are stored names) or a
 * user shown on a profile; filled from users/detail by App.userInfoTrans.
 */
public class UserInfo implements Serializable {
    /**
     * This class and WXOAuth implement Serializable without a declared serialVersionUID, so
     * adding, removing or retyping a field changes the computed one, and Java serialization then
     * refuses copies written with the old shape.
     */
    private String userid;
    private String token;
    private String nickName;
    private String update_avatar_time;
    private int person_verify;
    /**
     * Starts true, so a user built here without a later setPushOn call has pushes on.
     */
    private boolean pushOn = true;
    /** the user's number (haoma) */
    private String userNumber;
    /** the number is a bought special number */
    private boolean lianghao;
    private boolean man;
    /**
     * A string id, the same type that LevelTableManager.findByRankId matches against the level
     * table's _rankid column.
     */
    private String rankid;
    /** follows */
    private long favnum;
    /** fans */
    private long fannum;
    /** points that can be withdrawn, a whole number */
    private String point;
    /** points received in all */
    private String totalpoint;
    /** currency spent on gifts */
    private String totalcost;
    /**
     * Kept as a string like point, totalpoint and totalcost, so any sum or comparison must parse
     * it first; it is null until set.
     */
    private String balance;
    /** VIP end, seconds; 0 for none */
    private long vip_util;
    private String showcover;
    private String city;
    private String summary;
    private String bindMobile;
    /**
     * Null until set; once set, its nick and canChange stay fixed because WXOAuth has no setters.
     */
    private WXOAuth wxOAuth;
    private String push_video_add2;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }

    public int getPerson_verify() {
        return person_verify;
    }

    public void setPerson_verify(int person_verify) {
        this.person_verify = person_verify;
    }

    public boolean isPushOn() {
        return pushOn;
    }

    public void setPushOn(boolean pushOn) {
        this.pushOn = pushOn;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public boolean isLianghao() {
        return lianghao;
    }

    public void setLianghao(boolean lianghao) {
        this.lianghao = lianghao;
    }

    public boolean isMan() {
        return man;
    }

    public void setMan(boolean man) {
        this.man = man;
    }

    public String getRankid() {
        return rankid;
    }

    public void setRankid(String rankid) {
        this.rankid = rankid;
    }

    public long getFavnum() {
        return favnum;
    }

    public void setFavnum(long favnum) {
        this.favnum = favnum;
    }

    public long getFannum() {
        return fannum;
    }

    public void setFannum(long fannum) {
        this.fannum = fannum;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getTotalpoint() {
        return totalpoint;
    }

    public void setTotalpoint(String totalpoint) {
        this.totalpoint = totalpoint;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * The value is in seconds, while CommonUtil.getCurrentMS returns milliseconds, so a VIP check
     * divides the current time by 1000 first, as AttentionFragment does for its anchors; 0 is
     * below any current time and so reads as no VIP.
     */
    public long getVip_util() {
        return vip_util;
    }

    public void setVip_util(long vip_util) {
        this.vip_util = vip_util;
    }

    public String getShowcover() {
        return showcover;
    }

    public void setShowcover(String showcover) {
        this.showcover = showcover;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public WXOAuth getWxOAuth() {
        return wxOAuth;
    }

    public void setWxOAuth(WXOAuth wxOAuth) {
        this.wxOAuth = wxOAuth;
    }

    public String getPush_video_add2() {
        return push_video_add2;
    }

    public void setPush_video_add2(String push_video_add2) {
        this.push_video_add2 = push_video_add2;
    }

    /**
     * The WeChat account bound to the user.
     */
    public static class WXOAuth implements Serializable {
        private String nick;
        /** false when the binding is forced (the account signs in with it) */
        private boolean canChange;

        /**
         * The only place nick and canChange are set; to change a binding, build a new WXOAuth and
         * pass it to setWxOAuth.
         */
        public WXOAuth(String nick, boolean canChange) {
            this.nick = nick;
            this.canChange = canChange;
        }

        public String getNick() {
            return nick;
        }

        public boolean isCanChange() {
            return canChange;
        }
    }
}
