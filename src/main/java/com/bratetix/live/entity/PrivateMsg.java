package com.bratetix.live.entity;

/**
 * A private message received in the room.
 */
public class PrivateMsg {
    private String fromid;
    private String content;

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
