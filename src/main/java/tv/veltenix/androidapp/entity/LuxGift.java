package tv.veltenix.androidapp.entity;

/**
 * A luxury gift animation for LuxGiftView: a plist sprite sheet or a flash json (the json wins),
 * played repeat times, with an optional mp3. scale is the width the flash animation was designed
 * for; LuxGiftView scales it to the view width.
 */
public class LuxGift {
    public String plist;
    public String flajson;
    public int repeat;
    public float scale;
    public String mp3;
}
