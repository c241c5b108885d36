package com.bratetix.live.entity;

/**
 * Someone left the mic (lianmai_user without a number).
 */
public class XiaMaiInfo {
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }
}
