package tv.veltenix.androidapp.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import tv.veltenix.androidapp.util.glide.GlideModelLoader;

/**
 * Image helpers over Glide; remote images are fetched through HttpUtils (GlideModelLoader), paths
 * on the device are read as files.
 */
public class Utils {

    private static DrawableRequestBuilder<?> request(RequestManager glide, String url) {
        if (url != null && url.startsWith("/")) {
            return glide.load(new File(url));
        }
        return glide.using(new GlideModelLoader()).load(url);
    }

    private static DrawableRequestBuilder<?> request(Context context, String url) {
        return request(Glide.with(context), url);
    }

    public static void showImage(Context context, ImageView imageView, String url) {
        request(context, url).into(imageView);
    }

    public static void showImage(Context context, ImageView imageView, int width, int height, String url) {
        request(context, url).override(width, height).into(imageView);
    }

    /**
     * As showImage(Context, ...), the load following the fragment's life.
     */
    public static void showImage(Fragment fragment, ImageView imageView, int width, int height, String url) {
        request(Glide.with(fragment), url).override(width, height).into(imageView);
    }

    public static void showImage(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * Shows the image file at path, decoded at width x height.
     */
    public static void showLocalImage(Context context, ImageView imageView, int width, int height, String path) {
        Glide.with(context).load(new File(path)).override(width, height).into(imageView);
    }

    /**
     * Fetches url into Glide's caches so that a later showImage is immediate.
     */
    public static void preLoad(Context context, String url) {
        request(context, url).preload();
    }

    /**
     * Main thread only.
     */
    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Not on the main thread.
     */
    public static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
}
