package library.mlibrary.util.okhttp;

/**
 * Told of the bytes read while a download runs; subclasses override what they need.
 */
public class ProgressListener {

    public void onProgress(long progress, long total, boolean done) {
    }
}
