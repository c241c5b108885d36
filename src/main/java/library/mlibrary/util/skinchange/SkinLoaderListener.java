/*
 * Callbacks reporting the start, progress, success or failure of a skin load.
 */
package library.mlibrary.util.skinchange;

public interface SkinLoaderListener {

    void onStart();

    void onSuccess();

    void onFailed(String errMsg);

    void onProgress(int progress);
}
