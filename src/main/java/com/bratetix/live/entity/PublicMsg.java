/*
 * Holds one public chat line with its sender's id, name and level, each as the string it arrived
 * as.
 */
package com.bratetix.live.entity;

/**
 * A public chat line.
 */
public class PublicMsg {
    private String content;
    private String fromid;
    private String fromname;
    /**
     * A string here, unlike ByeInfo's int level, so any numeric comparison needs a parse first.
     */
    private String fromlevel;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromlevel() {
        return fromlevel;
    }

    public void setFromlevel(String fromlevel) {
        this.fromlevel = fromlevel;
    }
}
