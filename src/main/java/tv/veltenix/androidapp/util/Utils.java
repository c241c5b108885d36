package tv.veltenix.androidapp.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import tv.veltenix.androidapp.util.glide.GlideModelLoader;

/**
 * Image helpers over Glide; remote images are fetched through HttpUtils (GlideModelLoader).
 */
public class Utils {

    public static void showImage(Context context, ImageView imageView, String url) {
        Glide.with(context).using(new GlideModelLoader()).load(url).into(imageView);
    }

    public static void showImage(Context context, ImageView imageView, int width, int height, String url) {
        Glide.with(context).using(new GlideModelLoader()).load(url).override(width, height).into(imageView);
    }

    public static void showImage(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }
}
