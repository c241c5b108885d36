/*
 * Fetches an image for Glide as an InputStream by running the OkHttp Call that the listener builds
 * for the URL. loadData runs the call synchronously and keeps the response body stream open.
 * cleanup later closes that stream and then cancels the call. cancel only sets a flag, which
 * loadData checks once the response arrives.
 */
package library.mlibrary.util.glide;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

import library.mlibrary.util.log.LogDebug;

import okhttp3.Call;
import okhttp3.Response;

public class OkhttpDataFetcher implements DataFetcher<InputStream> {
    private boolean isCancelled;
    private String url;
    private OkhttpModelLoader.Listener listener;
    private InputStream stream;
    private Call mCall;

    public OkhttpDataFetcher(String url, @NonNull OkhttpModelLoader.Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        try {
            mCall = listener.getCall(url);
            Response response = mCall.execute();
            // Cancel is only checked after execute() returns, so a cancel during the request still
            // waits for the response, then closes it and yields null.
            if (isCancelled) {
                response.body().close();
                return null;
            }
            if (!response.isSuccessful()) {
                response.body().close();
                // This IOException is caught by the block below, so responses that are not
                // successful are logged as well as thrown.
                throw new IOException("Unexpected code " + response);
            }
            // The stream stays open after this returns; cleanup closes it once Glide has read it.
            stream = response.body().byteStream();
        } catch (IOException e) {
            LogDebug.e(e);
            throw e;
        }
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignored
            }
            stream = null;
        }
        if (mCall != null) {
            mCall.cancel();
        }
    }

    @Override
    public String getId() {
        // Glide builds its cache key from this id, so requests for the same URL share cached data.
        return url;
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }
}
