/*
 * Holds the result of a login as plain data: a token string plus a nested User profile, which in
 * turn holds a list of Device entries, a list of Oauths entries and one Switchs record. Nothing
 * here computes or validates; each accessor just reads or writes a field, apart from
 * Device.getLast_active, which rescales its value. The nested types are static and implement
 * Serializable, so a User carries its devices, oauths and switchs along when it is serialized.
 * Whatever ResponseResult adds comes from that class, not from this one.
 */
package tv.veltenix.androidapp.pojo.login;

import java.io.Serializable;
import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Adds two fields to what ResponseResult carries; both stay null until set, and neither getter
 * substitutes a default.
 */
public class LoginResponse extends ResponseResult {
    /**
     * Stored and returned exactly as given; no format, length or emptiness check is made.
     */
    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * User stays serializable only while every field type is: String, long, int, ArrayList and the
     * Serializable nested classes here. A field of a non-serializable type would make serializing
     * a User throw NotSerializableException. The JVM derives the serialVersionUID from the class
     * shape, so adding, removing or retyping a field changes it.
     */
    public static class User implements Serializable {
        private String anchor_rank_id;
        private String avatar;
        /**
         * balance, ticket, total_ticket and total_send_gift are Strings and need parsing before
         * any arithmetic, unlike exp, fans_num and follow_num, which are already long.
         */
        private String balance;
        private String beibei_verify;
        private String birthday;
        private String constellation;
        /**
         * getDevices and setDevices pass this same list reference in and out, so a caller that
         * adds to the returned list changes this User; it stays null if never set.
         */
        private ArrayList<Device> devices;
        private String emotion;
        private long exp;
        private long fans_num;
        private long follow_num;
        private int gender;
        private String haoma;
        private String hometown_city;
        private String hometown_province;
        private String id;
        private String im_sig;
        private String im_uid;
        private String is_follow;
        private String job;
        private String live_banner;
        private String nickname;
        private ArrayList<Oauths> oauths;
        /**
         * person_verify is a long here but an int in UserDetailResponse, so copying it from this
         * class into that one needs an explicit narrowing cast.
         */
        private long person_verify;
        private String rank_id;
        private String reg_time;
        private String summary;
        /**
         * A single Switchs object, not a list; getSwitchs returns null when it was never set, so
         * callers reading its flags must check first.
         */
        private Switchs switchs;
        private String ticket;
        private String total_send_gift;
        private String total_ticket;
        private String unique_id;
        private String update_avatar_time;
        /**
         * Primitive fields such as this one, exp, fans_num, follow_num, gender and person_verify
         * read 0 rather than null when never set.
         */
        private long vip_util;

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }

        public String getAnchor_rank_id() {
            return anchor_rank_id;
        }

        public void setAnchor_rank_id(String anchor_rank_id) {
            this.anchor_rank_id = anchor_rank_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getBeibei_verify() {
            return beibei_verify;
        }

        public void setBeibei_verify(String beibei_verify) {
            this.beibei_verify = beibei_verify;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getConstellation() {
            return constellation;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        public ArrayList<Device> getDevices() {
            return devices;
        }

        public void setDevices(ArrayList<Device> devices) {
            this.devices = devices;
        }

        public String getEmotion() {
            return emotion;
        }

        public void setEmotion(String emotion) {
            this.emotion = emotion;
        }

        public long getExp() {
            return exp;
        }

        public void setExp(long exp) {
            this.exp = exp;
        }

        public long getFans_num() {
            return fans_num;
        }

        public void setFans_num(long fans_num) {
            this.fans_num = fans_num;
        }

        public long getFollow_num() {
            return follow_num;
        }

        public void setFollow_num(long follow_num) {
            this.follow_num = follow_num;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getHaoma() {
            return haoma;
        }

        public void setHaoma(String haoma) {
            this.haoma = haoma;
        }

        public String getHometown_city() {
            return hometown_city;
        }

        public void setHometown_city(String hometown_city) {
            this.hometown_city = hometown_city;
        }

        public String getHometown_province() {
            return hometown_province;
        }

        public void setHometown_province(String hometown_province) {
            this.hometown_province = hometown_province;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIm_sig() {
            return im_sig;
        }

        public void setIm_sig(String im_sig) {
            this.im_sig = im_sig;
        }

        public String getIm_uid() {
            return im_uid;
        }

        public void setIm_uid(String im_uid) {
            this.im_uid = im_uid;
        }

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public String getLive_banner() {
            return live_banner;
        }

        public void setLive_banner(String live_banner) {
            this.live_banner = live_banner;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public long getPerson_verify() {
            return person_verify;
        }

        public void setPerson_verify(long person_verify) {
            this.person_verify = person_verify;
        }

        public String getRank_id() {
            return rank_id;
        }

        public void setRank_id(String rank_id) {
            this.rank_id = rank_id;
        }

        public String getReg_time() {
            return reg_time;
        }

        public void setReg_time(String reg_time) {
            this.reg_time = reg_time;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public String getTotal_send_gift() {
            return total_send_gift;
        }

        public void setTotal_send_gift(String total_send_gift) {
            this.total_send_gift = total_send_gift;
        }

        public String getTotal_ticket() {
            return total_ticket;
        }

        public void setTotal_ticket(String total_ticket) {
            this.total_ticket = total_ticket;
        }

        public String getUnique_id() {
            return unique_id;
        }

        public void setUnique_id(String unique_id) {
            this.unique_id = unique_id;
        }

        public long getVip_util() {
            return vip_util;
        }

        public void setVip_util(long vip_util) {
            this.vip_util = vip_util;
        }

        /**
         * Returns the stored list itself, so edits by the caller change this User; null when never
         * set.
         */
        public ArrayList<Oauths> getOauths() {
            return oauths;
        }

        public void setOauths(ArrayList<Oauths> oauths) {
            this.oauths = oauths;
        }

        public Switchs getSwitchs() {
            return switchs;
        }

        public void setSwitchs(Switchs switchs) {
            this.switchs = switchs;
        }

    }

    /**
     * Device has getters only. Its fields have no setters, so they get values only through code
     * that writes fields directly, such as Java deserialization; otherwise they stay null and 0.
     */
    public static class Device implements Serializable {
        private String device;
        private long last_active;

        public String getDevice() {
            return device;
        }

        /**
         * Returns the stored value multiplied by 1000 without changing the field, so repeated
         * calls give the same result: 1,600,000,000 gives 1,600,000,000,000 each time. The product
         * is computed in long and stays exact for stored values up to about 9.2 quadrillion; an
         * unset 0 returns 0.
         */
        public long getLast_active() {
            return last_active * 1000;
        }
    }

    /**
     * A different type from UserDetailResponse.Oauths even though the name matches; that one has
     * an extra force field, and neither can be assigned to the other.
     */
    public static class Oauths implements Serializable {
        private String external_name;
        private String external_uid;
        private String type;

        public String getExternal_name() {
            return external_name;
        }

        public void setExternal_name(String external_name) {
            this.external_name = external_name;
        }

        public String getExternal_uid() {
            return external_uid;
        }

        public void setExternal_uid(String external_uid) {
            this.external_uid = external_uid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Three int fields with plain accessors; nothing restricts them to particular values, and
     * unset fields read 0.
     */
    public static class Switchs implements Serializable {
        private int im_private_letter_on;
        private int push_live_on;
        private int push_on;

        public int getPush_on() {
            return push_on;
        }

        public void setPush_on(int push_on) {
            this.push_on = push_on;
        }

        public int getPush_live_on() {
            return push_live_on;
        }

        public void setPush_live_on(int push_live_on) {
            this.push_live_on = push_live_on;
        }

        public int getIm_private_letter_on() {
            return im_private_letter_on;
        }

        public void setIm_private_letter_on(int im_private_letter_on) {
            this.im_private_letter_on = im_private_letter_on;
        }
    }

}
