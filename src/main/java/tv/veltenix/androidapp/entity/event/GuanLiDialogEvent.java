/*
 * Carries a user id and a boolean ban flag; the constructor fills both through the setters, and
 * both stay mutable afterwards.
 */
package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

public class GuanLiDialogEvent implements Serializable {

    /**
     * Stored as given; no null or empty check is made.
     */
    private String userid;
    private boolean isban;

    public GuanLiDialogEvent(String userid, boolean isban) {
        setUserid(userid);
        setIsban(isban);
    }


    // 是否被禁言
    public boolean isban() {
        return isban;
    }

    public void setIsban(boolean isban) {
        this.isban = isban;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
