/*
 * Gson target for a room's details. Unlike the other answers, it does not extend ResponseResult,
 * so it has no api_code or api_msg. Every field is a string, levels and counts included. It is
 * Serializable, so it can be put whole into a Bundle or Intent.
 */
package tv.veltenix.androidapp.pojo.room;

import java.io.Serializable;

/**
 * Answer of get_room_info: the room's anchor, show and stream. endtime is empty while the show
 * runs; blocklevel "0" joins, "1" is kicked out, any other value joins muted.
 */
public class RoomInfo implements Serializable {
    private String userid;
    private String nickname;
    private String update_avatar_time;
    private String endtime;
    /**
     * Compare it with equals against "0" and "1". Every other value means joining muted.
     */
    private String blocklevel;
    private String isfav;
    private String showid;
    private String showtitle;
    /**
     * A string, so parse it before adding to it. "9" + "1" concatenates to "91".
     */
    private String totalpoint;
    private String viplevel;
    private String richlevel;
    private String room_top;
    private String room_bottom;
    private String room_top_upload_cover;
    private String room_bottom_upload_cover;
    private String download_video_add;
    private String upload_cover;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getBlocklevel() {
        return blocklevel;
    }

    public String getIsfav() {
        return isfav;
    }

    /**
     * isfav and totalpoint are the only fields with setters, so they are the only values client
     * code can change after parsing.
     */
    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public String getShowid() {
        return showid;
    }

    public String getShowtitle() {
        return showtitle;
    }

    public String getTotalpoint() {
        return totalpoint;
    }

    public void setTotalpoint(String totalpoint) {
        this.totalpoint = totalpoint;
    }

    public String getViplevel() {
        return viplevel;
    }

    public String getRichlevel() {
        return richlevel;
    }

    public String getRoom_top() {
        return room_top;
    }

    public String getRoom_bottom() {
        return room_bottom;
    }

    public String getRoom_top_upload_cover() {
        return room_top_upload_cover;
    }

    public String getRoom_bottom_upload_cover() {
        return room_bottom_upload_cover;
    }

    public String getDownload_video_add() {
        return download_video_add;
    }

    public String getUpload_cover() {
        return upload_cover;
    }
}
