/*
 * Holds a room number and an int type meant to be one of WATCHLIVE, NOTICELIST or NEWS; nothing
 * checks the type, and both constructors leave it 0, which equals WATCHLIVE.
 */
package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * 一、用于筛选通知的类型
 * 二、封装房间号
 */
public class XmppEvent implements Serializable {

    public static final int WATCHLIVE = 0; //在线的 用于在线人数
    public static final int NOTICELIST = 1;// 通知列表
    public static final int NEWS = 2; // 公告通知
    private String roomnumber;
    private int Type;

    public XmppEvent() {
    }

    /**
     * Sets only the room number; the type stays 0 until setType is called.
     */
    public XmppEvent(String roomnumber) {
        setRoomnumber(roomnumber);
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }
}
