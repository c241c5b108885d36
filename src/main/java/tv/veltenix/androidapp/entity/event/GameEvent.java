package tv.veltenix.androidapp.entity.event;

import java.io.Serializable;

/**
 * Opens a web game with its title and page address inside the room.
 */
public class GameEvent implements Serializable {
    private String title;
    private String url;

    public GameEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
