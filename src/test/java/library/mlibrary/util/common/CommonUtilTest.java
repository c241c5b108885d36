/*
 * Checks two CommonUtil helpers. Version names compare part by part as integers, with absent parts
 * counting as zero. getFixedTime gives recent times as relative text and a time three days back in
 * the given date pattern.
 */
package library.mlibrary.util.common;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class CommonUtilTest {
    @Test
    public void compareVersionNameComparesPartsAsNumbers() {
        assertEquals(1, CommonUtil.compareVersionName("1.2.10", "1.2.9"));
        assertEquals(0, CommonUtil.compareVersionName("1.2", "1.2.0"));
        assertEquals(-1, CommonUtil.compareVersionName("1.9", "1.10"));
        assertEquals(-1, CommonUtil.compareVersionName("2", "2.0.1"));
    }

    @Test
    public void getFixedTimeTellsRecentTimesRelatively() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", CommonUtil.getFixedTime(now - 5000, "yyyy-MM-dd"));
        // The extra second keeps the elapsed time past the exact 5-minute and 3-hour marks, so the
        // whole counts come out as 5 and 3.
        assertEquals("5分钟前", CommonUtil.getFixedTime(now - 5 * 60000 - 1000, "yyyy-MM-dd"));
        assertEquals("3小时前", CommonUtil.getFixedTime(now - 3 * 3600000 - 1000, "yyyy-MM-dd"));
        long old = now - 3 * 24 * 3600000L;
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(old),
                CommonUtil.getFixedTime(old, "yyyy-MM-dd"));
    }
}
