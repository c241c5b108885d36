package tv.veltenix.androidapp.pojo.game;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of game/list?: the H5 games.
 */
public class GameListResponse extends ResponseResult {
    private ArrayList<GameItem> data;

    public ArrayList<GameItem> getData() {
        return data;
    }

    /**
     * One game: players online, name, icon (a full URL) and the page it runs in.
     */
    public static class GameItem {
        private int online;
        private String name;
        private String icon;
        private String http_address;

        public int getOnline() {
            return online;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getHttp_address() {
            return http_address;
        }
    }
}
