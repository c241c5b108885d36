/*
 * Tells Glide how to load String models: every request gets a new GlideDataFetcher that treats the
 * string as its URL, with width and height unused.
 */
package tv.veltenix.androidapp.util.glide;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class GlideModelLoader implements StreamModelLoader<String>{
    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        return new GlideDataFetcher(model);
    }
}
