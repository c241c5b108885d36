package com.bratetix.live.entity;

/**
 * A system line in the chat.
 */
public class SYSInfo {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
