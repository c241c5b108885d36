/*
 * Entity for one stored chat message, mapped to table_message. Each row holds the id, name and
 * avatar of both the remote and the local user, along with the message time, type, text, file, a
 * location string and read, sent and success flags.
 */
package tv.veltenix.androidapp.db.chat;

import java.io.Serializable;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/**
 * 信息实体类
 */
@Table(name = "table_message")
public class MessageTable implements Serializable {

    /**
     * _id is the primary key column, and MessageTableManager's paging matches its start value
     * against this id.
     */
    @Column(name = "_id", isId = true)
    private long id;
    @Column(name = "_l_id")
    private long l_id;
    @Column(name = "_remoteid")
    private String remoteid;
    @Column(name = "_remotename")
    private String remotename;
    @Column(name = "_remoteavatar")
    private String remoteavatar;

    /**
     * _selfid and _remoteid are the columns MessageTableManager filters on to select one
     * conversation.
     */
    @Column(name = "_selfid")
    private String selfid;
    @Column(name = "_selfname")
    private String selfname;
    @Column(name = "_selfavatar")
    private String selfavatar;

    @Column(name = "_time")
    private long time;
    /**
     * type is a plain int; this class defines no values for it.
     */
    @Column(name = "_type")
    private int type;
    @Column(name = "_text")
    private String text;
    @Column(name = "_file")
    private String file;
    /**
     * The location is kept as a single string rather than two numeric columns.
     */
    @Column(name = "_latlng")
    private String latlng;
    /**
     * New objects start unread and unsent, since Java booleans default to false.
     */
    @Column(name = "_isread")
    private boolean isread; //是否已读
    @Column(name = "_issend")
    private boolean issend;
    @Column(name = "_interval")
    private long interval;

    /**
     * Unlike the other flags, success starts as true, so a message saved without calling
     * setSuccess is recorded as successful.
     */
    @Column(name = "_success")
    private boolean success = true;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getL_id() {
        return l_id;
    }

    public void setL_id(long l_id) {
        this.l_id = l_id;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getRemotename() {
        return remotename;
    }

    public void setRemotename(String remotename) {
        this.remotename = remotename;
    }

    public String getRemoteavatar() {
        return remoteavatar;
    }

    public void setRemoteavatar(String remoteavatar) {
        this.remoteavatar = remoteavatar;
    }

    public String getSelfid() {
        return selfid;
    }

    public void setSelfid(String selfid) {
        this.selfid = selfid;
    }

    public String getSelfname() {
        return selfname;
    }

    public void setSelfname(String selfname) {
        this.selfname = selfname;
    }

    public String getSelfavatar() {
        return selfavatar;
    }

    public void setSelfavatar(String selfavatar) {
        this.selfavatar = selfavatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public boolean isread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public boolean issend() {
        return issend;
    }

    public void setIssend(boolean issend) {
        this.issend = issend;
    }


    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
