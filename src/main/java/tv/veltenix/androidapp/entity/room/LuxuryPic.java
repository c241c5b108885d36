package tv.veltenix.androidapp.entity.room;

/**
 * A luxury picture to fetch into the room folder and show: file name and url, the local path it
 * was saved to, its kind (0 plist frames, 2 shaped image, 3 scattered images, -1 failed), the
 * plist frame prefix and the image count.
 */
public class LuxuryPic {
    private String name;
    private String url;
    private String localpath;
    private int type;
    private String prefix;
    private int num;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getNum() {
        return num;
    }
}
