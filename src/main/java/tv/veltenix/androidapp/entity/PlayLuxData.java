package tv.veltenix.androidapp.entity;

/**
 * Names the gift whose luxury animation package has been fetched and may be played.
 */
public class PlayLuxData {
    public String giftid;
}
