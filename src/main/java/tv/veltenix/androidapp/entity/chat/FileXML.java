package tv.veltenix.androidapp.entity.chat;

/**
 * The file a chat message carries ("fileinfo" extension): its address or local path, its kind
 * and its length (time, for voice).
 */
public class FileXML {
    private String filename;
    private int type;
    private long time;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
