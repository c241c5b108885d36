/*
 * Plugs OkHttp into Glide for String URLs. Each request gets a new OkhttpDataFetcher, and every
 * fetcher shares the one Listener that builds each Call.
 */
package library.mlibrary.util.glide;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

import okhttp3.Call;

public class OkhttpModelLoader implements StreamModelLoader<String> {
    private Listener listener;

    public OkhttpModelLoader(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String url, int width, int height) {
        return new OkhttpDataFetcher(url, listener);
    }

    public abstract static class Listener {
        public abstract Call getCall(String url);
    }
}
