/*
 * Checks DateUtil.formatSecond at its edges: zero, the minute and hour boundaries, a count past
 * one day and a negative count.
 */
package tv.veltenix.androidapp.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Live-time texts: only the parts from the first non-zero one on. */
public class DateUtilTest {

    @Test
    public void formatSecondDropsLeadingZeroParts() {
        assertEquals("0秒", DateUtil.formatSecond(0));
        assertEquals("59秒", DateUtil.formatSecond(59));
        assertEquals("1分0秒", DateUtil.formatSecond(60));
        assertEquals("59分59秒", DateUtil.formatSecond(3599));
        assertEquals("1小时0分0秒", DateUtil.formatSecond(3600));
        assertEquals("1小时2分5秒", DateUtil.formatSecond(3725));
        // 93601 = 26 × 3600 + 1, so hours keep counting past 24 with no day part.
        assertEquals("26小时0分1秒", DateUtil.formatSecond(93601));
        assertEquals("0秒", DateUtil.formatSecond(-5));
    }
}
