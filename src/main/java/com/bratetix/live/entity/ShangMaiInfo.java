package com.bratetix.live.entity;

/**
 * Someone went on mic (lianmai_user): their number, video address and mic position.
 */
public class ShangMaiInfo {
    private String usernumber;
    private String videourl;
    private int index;

    public String getUsernumber() {
        return usernumber;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
