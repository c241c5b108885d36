package tv.veltenix.androidapp.entity.chat;

/**
 * The sender's name and avatar carried by a chat message ("userinfo" extension).
 */
public class UserInfoXML {
    private String avatar;
    private String name;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
