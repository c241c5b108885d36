/*
 * Drives PullLayout with synthetic drags on a 480 by 800 layout and counts its head and foot
 * callbacks. A long pull down refreshes once until headFinish. Short pulls, or pulls after the
 * delay distance is raised, do nothing. Pulling up loads more only once the foot is enabled.
 */
package library.mlibrary.view.pulltorefresh.pullview;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullLayoutTest {
    private PullLayout pull;
    private int heads;
    private int foots;

    @Before
    public void setUp() {
        pull = new PullLayout(RuntimeEnvironment.getApplication());
        // A plain view never scrolls, so it is always at its top and at its bottom.
        pull.addView(new View(RuntimeEnvironment.getApplication()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 480, 800);
        pull.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                heads++;
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                foots++;
            }
        });
    }

    /**
     * A gesture of ten equal moves 16 ms apart, then the up event; idling the main looper for 500
     * ms lets posted work and animations run before the counts are read.
     */
    private void drag(float fromY, float toY) {
        long t = 0;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            t += 16;
            pull.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pullDownPastTheHeaderRefreshesOnceUntilHeadFinish() {
        // A 300 px pull down from y 100 goes past the header and fires onHeading.
        drag(100, 400);
        assertEquals(1, heads);
        drag(100, 400);
        assertEquals("no second refresh while one runs", 1, heads);

        pull.headFinish();
        // Two seconds of idle let the finish play out before the next pull counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drag(100, 400);
        assertEquals(2, heads);
    }

    @Test
    public void shortPullOrDelayDistRefreshesNothing() {
        // A 60 px pull is too short; after setDelayDist(300), the same 300 px pull that refreshes
        // in the test above does nothing either.
        drag(100, 160);
        pull.setDelayDist(300);
        drag(100, 400);
        assertEquals(0, heads);
    }

    @Test
    public void pullUpLoadsMoreOnlyWhenFootIsAllowed() {
        // Pulling up 400 px is ignored by default and fires onFooting only after
        // setCanPullFoot(true).
        drag(700, 300);
        assertEquals(0, foots);

        pull.setCanPullFoot(true);
        drag(700, 300);
        assertEquals(1, foots);
        assertEquals(0, heads);
    }
}
