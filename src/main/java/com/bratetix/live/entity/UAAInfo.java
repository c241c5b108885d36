package com.bratetix.live.entity;

/**
 * A user cut off by the server (UAA).
 */
public class UAAInfo {
    private String userid;
    private String nickname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
