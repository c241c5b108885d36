package library.mlibrary.util.multiimagepick;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of pictures, newest first; the first folder of a load holds all pictures.
 */
public class Folder implements Serializable {
    private final String name;
    final ArrayList<Image> images = new ArrayList<Image>();

    Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
