package tv.veltenix.androidapp.module.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ksyun.media.player.KSYTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.RoomRelay;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.entity.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J14: watching a room. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchLiveActivityTest {
    private StubServer server;
    private final List<RoomPeer> mPeers = new ArrayList<>();

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
    }

    @After
    public void tearDown() {
        for (RoomPeer peer : mPeers) {
            peer.close();
        }
    }

    /** Signs the user in as the login screen leaves it: token and id. */
    public static void signIn(StubServer server, String id) {
        UserInfo user = new UserInfo();
        synchronized (server.state) {
            user.setToken(server.state.newToken(server.state.userById(id)));
        }
        user.setUserid(id);
        App.getApp().setUserInfo(user);
    }

    RoomPeer peer(String userid, String room) {
        RoomPeer peer = new RoomPeer(server, userid, room);
        mPeers.add(peer);
        return peer;
    }

    public static WatchLiveActivity watch(String room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchLiveActivity.class).putExtra("roomnumber", room);
        return (WatchLiveActivity) Host.launch(intent);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts shown under the view. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    public static boolean playing(Activity room) {
        return ((KSYTextureView) room.findViewById(R.id.vv_live)).isPlaying();
    }

    public static boolean shows(Activity screen, int id, String text) {
        return Host.waitFor(() -> texts(screen.findViewById(id)).contains(text), 5000);
    }

    public static void tapDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        Host.pass(100);
    }

    /** A finger on the touch layer from (x, y0) to (x, y1) within ms. */
    public static void drag(Activity screen, float x, float y0, float y1, long ms) {
        View layer = screen.findViewById(R.id.heartPL);
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        if (y1 != y0) {
            layer.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + ms);
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y1, 0));
        Host.pass(100);
    }

    @Test
    public void viewerWatchesChatsLikesFollowsAndShares() {
        RoomPeer anchor = peer("10007", "10007");
        signIn(server, "10002");
        WatchLiveActivity room = watch("10007");
        assertTrue(shows(room, R.id.tv_nick, "泰迪主播7"));
        Host.pass(500);
        assertTrue(playing(room));
        assertNotNull(anchor.waitFor("welcome|路人阿强"));
        peer("10003", "10007");
        assertTrue(Host.waitFor(() -> text(room, R.id.tv_count).equals("3"), 5000));
        assertTrue(Host.waitFor(() -> ((ViewGroup) room.findViewById(R.id.rv_viewers)).getChildCount() == 2, 5000));

        ((TextView) room.findViewById(R.id.et_msg)).setText("你好主播");
        room.findViewById(R.id.tv_send).performClick();
        assertNotNull(anchor.waitFor("getMessage|10002-路人阿强-2|你好主播"));
        assertTrue(shows(room, R.id.rv_msg, "路人阿强：你好主播"));

        for (int i = 0; i < 3 && anchor.waitFor("kickbackResult") == null; i++) {
            drag(room, 160, 150, 150, 50);
        }
        assertNotNull(anchor.waitFor("kickbackResult|SKK10007,|10002,|路人阿强"));
        assertTrue(shows(room, R.id.rv_msg, "路人阿强点亮了"));

        room.findViewById(R.id.tv_follow).performClick();
        assertNotNull(anchor.waitFor("sendGiftResult|SYS,|路人阿强 关注了主播"));
        synchronized (server.state) {
            assertTrue(server.state.userById("10002").follows.contains("10007"));
        }
        assertEquals(View.GONE, room.findViewById(R.id.tv_follow).getVisibility());

        room.findViewById(R.id.iv_share).performClick();
        tapDialog(R.id.tv_wechat);
        assertTrue(Host.waitFor(() -> {
            synchronized (server.state) {
                return server.state.row("shares", "user", "10002") != null;
            }
        }, 5000));
    }

    @Test
    public void swipeGoesToTheNextRoomAndCloseLeaves() {
        RoomPeer anchor = peer("10007", "10007");
        signIn(server, "10002");
        WatchLiveActivity room = watch("10007");
        assertTrue(shows(room, R.id.tv_nick, "泰迪主播7"));
        assertNotNull(anchor.waitFor("welcome|路人阿强"));
        drag(room, 160, 150, 150, 50);
        drag(room, 160, 400, 60, 60);
        Host.pass(1000);
        assertTrue(shows(room, R.id.tv_nick, "萨摩主播8"));
        assertEquals("10008", text(room, R.id.tv_roomnumber));
        assertNotNull(anchor.waitFor("bye|10002"));

        room.findViewById(R.id.iv_close_living).performClick();
        tapDialog(R.id.tv_confirm);
        assertTrue(room.isFinishing());
        assertFalse(playing(room));
    }

    @Test
    public void endedShowWaitsForTheAnchorUnknownRoomLeavesAndForcedCloseEnds() {
        signIn(server, "10002");
        WatchLiveActivity ended = watch("10003");
        assertTrue(Host.waitFor(() -> ended.findViewById(R.id.closeRL).getVisibility() == View.VISIBLE, 5000));
        assertFalse(playing(ended));
        RoomPeer anchor = peer("10003", "10003");
        assertTrue(Host.waitFor(() -> ended.findViewById(R.id.closeRL).getVisibility() != View.VISIBLE, 5000));
        Host.pass(500);
        assertTrue(playing(ended));
        anchor.close();
        assertTrue(Host.waitFor(() -> ended.findViewById(R.id.closeRL).getVisibility() == View.VISIBLE && !playing(ended), 5000));

        WatchLiveActivity unknown = watch("99999");
        assertTrue(Host.waitFor(() -> "获取直播间信息失败".equals(ShadowToast.getTextOfLatestToast()) && unknown.isFinishing(), 5000));

        WatchLiveActivity room = watch("10007");
        assertTrue(shows(room, R.id.tv_nick, "泰迪主播7"));
        Host.pass(500);
        RoomRelay.running().forceClose("10007");
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该房间已被关闭"), 5000));
        assertFalse(playing(room));
        tapDialog(R.id.tv_confirm);
        assertTrue(room.isFinishing());
    }
}
