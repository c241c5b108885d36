package library.mlibrary.util.multiimagepick;

import java.io.Serializable;

/**
 * A picture on the device, known by its file path.
 */
public class Image implements Serializable {
    private final String path;

    Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && ((Image) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
