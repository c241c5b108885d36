package tv.veltenix.androidapp.pojo;

import java.io.Serializable;

/**
 * Fields every API answer carries: api_code ("200" on success) and api_msg.
 */
public class ResponseResult implements Serializable {
    private String api_code;
    private String api_msg;

    public String getApi_code() {
        return api_code;
    }

    public String getApi_msg() {
        return api_msg;
    }
}
