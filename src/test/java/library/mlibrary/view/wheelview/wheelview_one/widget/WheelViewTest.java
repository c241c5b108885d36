/*
 * Runs WheelView inside an activity window with seven items and wheel size 5, and records every
 * selection report as position:item. setWheelData already reports item 0, so each expected list
 * starts with 0:a. The tests cover setSelection, a finger scroll that settles on a row, and a
 * joined wheel that follows the selection.
 */
package library.mlibrary.view.wheelview.wheelview_one.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import library.mlibrary.view.wheelview.wheelview_one.adapter.ArrayWheelAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {
    private Activity activity;
    private WheelView<String> wheel;
    private final List<String> reported = new ArrayList<String>();

    @Before
    public void setUp() {
        // The wheel is attached to an activity's content so it gets laid out; the looper idle
        // below lets that layout and any posted work run before the tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView<String>(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        wheel.setWheelSize(5);
        wheel.setWheelAdapter(new ArrayWheelAdapter<String>(activity));
        wheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                reported.add(position + ":" + s);
            }
        });
        wheel.setWheelData(Arrays.asList("a", "b", "c", "d", "e", "f", "g"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newDataAndSetSelectionReportTheItem() {
        wheel.setSelection(3);
        // A repeated selection of the row already selected reports nothing.
        wheel.setSelection(3);
        wheel.setSelection(99); // past the end: the last item
        assertEquals(Arrays.asList("0:a", "3:d", "6:g"), reported);
    }

    @Test
    public void scrollingReportsTheRowThatStopsInTheMiddle() {
        // Row height is read from the laid-out first child, so the drag length follows whatever
        // size the adapter's rows get.
        int row = wheel.getChildAt(0).getHeight();
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Two rows and a quarter up: the third item is nearest the middle.
        float from = row * 4;
        float to = from - slop - row * 2 - row / 4f;
        // Moves 1000 ms apart give almost no velocity, so the wheel settles without a fling, and
        // only the row it stops on is reported, not the rows passed on the way.
        long t = 0;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 5; i++) {
            t += 1000;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 5, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 50, to, 0));
        assertEquals(Arrays.asList("0:a", "2:c"), reported);
    }

    @Test
    public void joinedWheelShowsTheListOfTheSelectedItem() {
        // cities is never attached and never given data of its own; joinDatas fills it from the
        // map entry of wheel's selected item.
        WheelView<String> cities = new WheelView<String>(activity);
        cities.setWheelAdapter(new ArrayWheelAdapter<String>(activity));
        final List<String> city = new ArrayList<String>();
        cities.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                city.add(s);
            }
        });
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        map.put("a", Arrays.asList("a1", "a2"));
        map.put("b", Arrays.asList("b1"));
        wheel.join(cities);
        wheel.joinDatas(map); // shows a's list and reports a1
        // Index 1 of wheel's data is b, so cities switches to b's list and reports its first item.
        wheel.setSelection(1);
        assertEquals(Arrays.asList("a1", "b1"), city);
    }
}
