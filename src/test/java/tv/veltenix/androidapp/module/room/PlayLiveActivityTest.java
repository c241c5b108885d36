package tv.veltenix.androidapp.module.room;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.signIn;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.tapDialog;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.text;

/** J21: going live from the "+" menu. */
@RunWith(HostRunner.class)
public class PlayLiveActivityTest {
    private StubServer server;
    private RoomPeer viewer;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
    }

    @After
    public void tearDown() {
        if (viewer != null) {
            viewer.close();
        }
    }

    private Map<String, Object> room(String anchor) {
        synchronized (server.state) {
            return server.state.row("rooms", "anchor", anchor);
        }
    }

    @Test
    public void anchorPicksTopicGoesLiveAndFinishes() {
        signIn(server, "10003");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_plus).performClick();
        tapDialog(R.id.liveLL);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayLiveActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PlayLiveActivity> controller = Robolectric.buildActivity(PlayLiveActivity.class, next).setup();
        Activity play = controller.get();

        play.findViewById(R.id.tv_topic).performClick();
        Activity topics = Host.follow(play);
        assertTrue(Host.waitFor(() -> ((ViewGroup) topics.findViewById(R.id.rv_topic)).getChildCount() == 5, 5000));
        ((ViewGroup) topics.findViewById(R.id.rv_topic)).getChildAt(1).performClick();
        assertTrue(topics.isFinishing());
        shadowOf(play).receiveResult(shadowOf(play).getNextStartedActivityForResult().intent,
                shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("#名猫#", text(play, R.id.tv_topic));

        viewer = new RoomPeer(server, "10002", "10003");
        play.findViewById(R.id.tv_start).performClick();
        assertNotNull(viewer.waitFor("welcome|游戏达人"));
        assertEquals(true, room("10003").get("live"));
        assertEquals("#名猫#", room("10003").get("title"));
        assertEquals("157", room("10003").get("tagid"));
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(play, "isLiving"));
        controller.pause();
        assertNotNull(viewer.waitFor("userInfoUpdate|video_stop"));
        controller.resume();
        assertNotNull(viewer.waitFor("userInfoUpdate|video_start"));

        play.findViewById(R.id.iv_function).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CompoundButton) more.getContentView().findViewById(R.id.live_beauty)).setChecked(false);
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(play, "isBeautyOn"));
        play.findViewById(R.id.iv_function).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.live_camera).performClick();
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(play, "isFaceCamera"));

        play.findViewById(R.id.iv_close_living).performClick();
        tapDialog(R.id.tv_close);
        assertTrue(Host.waitFor(play::isFinishing, 5000));
        assertNotNull(viewer.waitFor("bye|10003"));
        assertEquals(false, room("10003").get("live"));
        synchronized (server.state) {
            assertNotNull(server.state.row("shows", "user", "10003"));
        }
        Activity summary = Host.follow(play);
        assertEquals(PlayLiveFinishActivity.class, summary.getClass());
        assertTrue(Host.waitFor(() -> text(summary, R.id.tv_nick).equals("游戏达人"), 5000));
        assertEquals("2", text(summary, R.id.tv_viewercount));
        assertNull(Host.follow(summary));
    }
}
