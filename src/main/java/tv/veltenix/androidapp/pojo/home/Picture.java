package tv.veltenix.androidapp.pojo.home;

/**
 * One cell of the home menu grid: title, short description and the drawable shown.
 */
public class Picture {
    private String title;
    private String brief;
    private int imageId;

    public Picture(String title, String brief, int imageId) {
        this.title = title;
        this.brief = brief;
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public int getImageId() {
        return imageId;
    }
}
