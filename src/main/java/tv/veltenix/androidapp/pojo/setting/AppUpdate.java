package tv.veltenix.androidapp.pojo.setting;

/**
 * Answer of the app_update action: code "200" when a newer version exists, its download url and
 * version; version_must "1" when the update is forced.
 */
public class AppUpdate {
    private String code;
    private String url;
    private String version;
    private String version_must;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_must() {
        return version_must;
    }
}
