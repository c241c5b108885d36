/*
 * Holds one link-mic request's requester ids and nickname as strings, with no checks.
 */
package com.bratetix.live.entity;

/**
 * A viewer asks the anchor for link-mic (lianmai_message).
 */
public class LianMaiRequestInfo {
    /**
     * Only settable here; the getters expose the number and nickname but not this id.
     */
    private String userid;
    private String usernumber;
    private String nickname;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsernumber() {
        return usernumber;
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
}
