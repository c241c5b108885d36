package tv.veltenix.androidapp.entity;

import java.io.Serializable;

/**
 * The signed-in user, kept by App across starts.
 */
public class UserInfo implements Serializable {
    private String userid;
    private String token;
    private String nickName;
    private String update_avatar_time;
    private int person_verify;
    private boolean pushOn = true;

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

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public int getPerson_verify() {
        return person_verify;
    }

    public boolean isPushOn() {
        return pushOn;
    }
}
