/*
 * Groups stateless static helpers: emptiness checks, package version lookups, screen and touch
 * geometry, date, time and number formatting, dotted version comparison, foreground detection, and
 * file work such as writing, copying, deleting, sizing and unzipping. The stream-based file
 * helpers share the private copy loop and close their own streams in finally blocks. Several
 * methods catch their checked exception, log it through LogDebug.e and return a fallback (0, "" or
 * false) instead of throwing.
 */
package library.mlibrary.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import library.mlibrary.util.log.LogDebug;

/**
 * Common static helpers.
 */
public class CommonUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Whitespace-only text counts as empty, so two spaces give true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Falls back to 0 when the package manager cannot find this package.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogDebug.e(e);
            return 0;
        }
    }

    /**
     * Horizontal distance from b to a on screen, in px.
     */
    public static int getViewDistX(View a, View b) {
        int[] pa = new int[2];
        int[] pb = new int[2];
        a.getLocationOnScreen(pa);
        b.getLocationOnScreen(pb);
        // Positive when a sits right of b: a at x 300 and b at x 120 give 180.
        return pa[0] - pb[0];
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(float dp, Context context) {
        // Adding 0.5 before the int cast rounds: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static long getCurrentMS() {
        return System.currentTimeMillis();
    }

    public static String formatDate(long ms, String pattern) {
        // A new SimpleDateFormat per call keeps threads from sharing one formatter; it uses the
        // device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * Parses date with pattern into ms; 0 when it does not match.
     */
    public static long formatDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            LogDebug.e(e);
            return 0;
        }
    }

    public static void byte2File(byte[] data, String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // An existing file of that name is replaced, and the finally closes the stream even when
        // write throws.
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogDebug.e(e);
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.2.10" &gt; "1.2.9"; a missing part counts
     * as 0): 1 when a is newer, 0 when equal, -1 when older.
     */
    public static int compareVersionName(String a, String b) {
        // split takes a regex, hence the escaped dot; trailing empty parts are dropped, so "1.2."
        // splits like "1.2".
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Padding with "0" makes "1.2" and "1.2.0" compare equal.
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // When a part of either string is not a number, string order decides: "beta"
                // against "alpha" gives 1.
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(getCurrentMS(), pattern);
    }

    /**
     * Time as people say it: 刚刚 within a minute, N分钟前 within an hour, N小时前 within a day,
     * otherwise (and for future times) ms formatted with pattern.
     */
    public static String getFixedTime(long ms, String pattern) {
        long diff = getCurrentMS() - ms;
        if (diff < 0 || diff >= 24 * 3600 * 1000L) {
            return formatDate(ms, pattern);
        }
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 3600 * 1000L) {
            // Integer division floors: 119 seconds gives 1分钟前, and 59 minutes 59 seconds gives
            // 59分钟前.
            return diff / (60 * 1000L) + "分钟前";
        }
        // Also floored: 5 hours 50 minutes ago gives 5小时前.
        return diff / (3600 * 1000L) + "小时前";
    }

    public static String formatDecimal(double value, String pattern) {
        // DecimalFormat rounds half-even by default: pattern "0.00" turns 3.14159 into 3.14 and
        // 2.125 into 2.12.
        return new DecimalFormat(pattern).format(value);
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the platform's status_bar_height dimension by name, giving 0 when the resource id
        // is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the event's screen point lies inside the view's rectangle on screen.
     */
    public static boolean isTouchInView(View view, MotionEvent event) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        float x = event.getRawX();
        float y = event.getRawY();
        // Left and top edges count as inside, but right and bottom do not: a view at x 100 with
        // width 50 accepts raw x from 100 up to just below 150.
        return x >= loc[0] && x < loc[0] + view.getWidth() && y >= loc[1] && y < loc[1] + view.getHeight();
    }

    /**
     * Whether the activity named className is on top of the app's task; where the task list is not
     * given out, whether the app's process is in the foreground.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single most recent task. An empty or null list, or one without a top
        // activity, moves on to the process check.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return className.equals(tasks.get(0).topActivity.getClassName());
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named exactly like the package is checked; its foreground
                // importance decides the answer.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also false when no process list is given or the package's process is absent.
        return false;
    }

    public static String Map2Json(Map<String, Object> map) {
        // A null map gives the empty JSON object text.
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    public static byte[] File2byte(String path) throws IOException {
        // The whole file is read into memory before returning.
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Copies from to to (creating to's folder); false when anything fails.
     */
    public static boolean copyFileResult(String from, String to) {
        try {
            File target = new File(to);
            // getParentFile is null for a bare file name, in which case no folder is made.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    // out is closed before in, and each close runs even if copy throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            LogDebug.e(e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a folder with everything in it; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so recursion only happens
        // for listable folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored. A folder that still has content fails its own delete
                // below, which is how false reaches the caller.
                deleteFile(child);
            }
        }
        // A path that no longer exists counts as success.
        return !file.exists() || file.delete();
    }

    /**
     * Bytes in a file, or in a folder and everything under it.
     */
    public static long getFileSize(String path) {
        return getFileSize(new File(path));
    }

    private static long getFileSize(File file) {
        File[] children = file.listFiles();
        // Not a listable folder: a file's length, or 0 for a missing path.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    /**
     * Unpacks zip into dir. java.util.zip reads no encrypted entries, so password is not used: the
     * archives must be stored without one.
     */
    public static void unZipFile(File zip, String dir, String password) throws IOException {
        File root = new File(dir);
        root.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names may contain folder parts; new File places them beneath root.
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents of file entries are created here because an archive need not list folder
                // entries before their files.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream returns -1 at the end of the current entry, so copy writes
                    // only this entry's bytes; getNextEntry then moves on.
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Moves up to 8 KB per read until end of stream. Neither stream is closed here; callers do
        // that.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
