/*
 * Gson target for config?. config holds the app settings, of which only RMB_XNB is mapped, and
 * data holds the level table as Level rows whose ids, bounds and types all arrive as strings.
 */
package tv.veltenix.androidapp.pojo.level;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of config?: the app settings and the level table.
 */
public class ConfigResponse extends ResponseResult {
    private Config config;
    private ArrayList<Level> data;

    public Config getConfig() {
        return config;
    }

    public ArrayList<Level> getData() {
        return data;
    }

    public static class Config {
        /**
         * The field name matches the JSON key, capitals included, because default Gson maps keys
         * by field name. It reads 0 when the key is absent.
         */
        private float RMB_XNB;

        public float getRMB_XNB() {
            return RMB_XNB;
        }
    }

    public static class Level {
        private String id;
        private String img;
        private String level;
        /**
         * min and max are strings, so parse them before comparing. As strings, "10" sorts before
         * "9".
         */
        private String max;
        private String min;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getLevel() {
            return level;
        }

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
