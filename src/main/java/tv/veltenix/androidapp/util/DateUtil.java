package tv.veltenix.androidapp.util;

/**
 * Time texts of the screens.
 */
public class DateUtil {

    /**
     * A duration as "H小时M分S秒", leaving out leading zero parts: 59 gives "59秒", 60 gives
     * "1分0秒", 3725 gives "1小时2分5秒". Negative counts as 0.
     */
    public static String formatSecond(int seconds) {
        seconds = Math.max(seconds, 0);
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分" + secs + "秒";
        }
        if (minutes > 0) {
            return minutes + "分" + secs + "秒";
        }
        return secs + "秒";
    }
}
