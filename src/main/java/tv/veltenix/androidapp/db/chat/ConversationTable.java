package tv.veltenix.androidapp.db.chat;

import java.io.Serializable;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/**
 * 会话实体类
 */
@Table(name = "table_conversation")
public class ConversationTable implements Serializable {

    /**
     * _id is the primary key; insertWithId binds it so the row can be updated later.
     */
    @Column(name = "_id", isId = true)
    private long id;
    /**
     * ConversationTableManager queries by "_remoteid" and "_selfid", so renaming either column
     * here means changing those strings too.
     */
    @Column(name = "_remoteid")
    private String remoteid;
    @Column(name = "_remotename")
    private String remotename;
    @Column(name = "_remoteavatar")
    private String remoteavatar;
    @Column(name = "_selfid")
    private String selfid;
    @Column(name = "_unreadcount")
    private int unreadcount; //未读条数
    /**
     * Time of the last message; findBySelf sorts on it.
     */
    @Column(name = "_time")
    private long time;
    /**
     * Type of the last message; 0 is text.
     */
    @Column(name = "_type")
    private int type;
    @Column(name = "_text")
    private String text;
    @Column(name = "_file")
    private String file;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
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
}
