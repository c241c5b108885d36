package tv.veltenix.androidapp.pojo;

/**
 * An answer whose data is a number.
 */
public class IntResponse extends ResponseResult {
    private int data;

    public int getData() {
        return data;
    }
}
