/*
 * Holds one departure as received: userid and usernumber come with the message, while nickname and
 * level stay null and 0 until something sets them.
 */
package com.bratetix.live.entity;

/**
 * Someone left the room (bye); nickname and level are filled by the room screen.
 */
public class ByeInfo {
    private String userid;
    private String usernumber;
    private String nickname;
    /**
     * An int, unlike the string levels of the other entities, so an unset level reads as 0.
     */
    private int level;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
