package tv.veltenix.androidapp.module.room;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.signIn;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.tapDialog;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.texts;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.watch;

/** J17 room management by the anchor, a viewer's report, and J20 link-mic. */
@RunWith(HostRunner.class)
public class RoomManagementTest {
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

    private RoomPeer peer(String userid, String room) {
        RoomPeer peer = new RoomPeer(server, userid, room);
        mPeers.add(peer);
        return peer;
    }

    private List<String> roomUsers(String table) {
        List<String> users = new ArrayList<>();
        synchronized (server.state) {
            for (java.util.Map<String, Object> row : server.state.table(table)) {
                if ("10001".equals(row.get("room"))) {
                    users.add(String.valueOf(row.get("user")));
                }
            }
        }
        return users;
    }

    /** On the anchor's screen: the card of the n-th viewer, then its 管理 button. */
    private void manage(Activity play, int n) {
        ViewGroup viewers = (ViewGroup) play.findViewById(R.id.rv_viewers);
        assertTrue(Host.waitFor(() -> viewers.getChildCount() > n, 5000));
        viewers.getChildAt(n).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> texts(card.getWindow().getDecorView()).contains("管理"), 5000));
        card.findViewById(R.id.tv_guanli).performClick();
        Host.pass(100);
    }

    @Test
    public void anchorSetsAdminMutesKicksAndLetsBackIn() {
        signIn(server, "10001");
        Activity play = Robolectric.buildActivity(PlayLiveActivity.class).setup().get();
        Host.pass(500);
        play.findViewById(R.id.tv_start).performClick();
        RoomPeer admin = peer("10002", "10001");
        RoomPeer noisy = peer("10003", "10001");
        assertNotNull(admin.waitFor("welcome|主播小美"));

        manage(play, 0);
        tapDialog(R.id.tv_setadmin);
        assertNotNull(admin.waitFor("userInfoUpdate|setadminadd|10002"));
        assertEquals("[10005, 10002]", roomUsers("room_admins").toString());
        noisy.call("kickOut", "10001", "10002");
        assertNotNull(noisy.waitFor("infoAlert|您没有权限进行此操作"));
        manage(play, 1);
        tapDialog(R.id.tv_switchchat);
        assertNotNull(noisy.waitFor("switchChat"));
        assertEquals("[10003]", roomUsers("room_bans").toString());
        noisy.call("sendMessage", "ALL", "吵");
        assertNotNull(noisy.waitFor("infoAlert|您已被禁言"));
        manage(play, 1);
        tapDialog(R.id.tv_kick);
        assertNotNull(noisy.waitFor("kickOut"));
        assertEquals("[10003]", roomUsers("room_kicks").toString());

        manage(play, 0);
        tapDialog(R.id.tv_blocklist);
        Dialog blocked = ShadowDialog.getLatestDialog();
        ViewGroup users = (ViewGroup) blocked.findViewById(R.id.rv_users);
        assertTrue(Host.waitFor(() -> texts(users).contains("游戏达人"), 5000));
        users.getChildAt(users.getChildCount() - 1).findViewById(R.id.tv_remove).performClick();
        assertTrue(Host.waitFor(() -> roomUsers("room_kicks").isEmpty(), 5000));
        blocked.dismiss();

        manage(play, 0);
        tapDialog(R.id.tv_adminlist);
        Dialog admins = ShadowDialog.getLatestDialog();
        ViewGroup list = (ViewGroup) admins.findViewById(R.id.rv_users);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2 && texts(list).contains("路人阿强"), 5000));
        list.getChildAt(1).findViewById(R.id.tv_remove).performClick();
        assertNotNull(admin.waitFor("userInfoUpdate|setadmindel|10002"));
        assertEquals("[10005]", roomUsers("room_admins").toString());
    }

    @Test
    public void viewerReportsTheAnchorAndAKickedViewerCannotComeBack() {
        RoomPeer anchor = peer("10001", "10001");
        signIn(server, "10002");
        WatchLiveActivity room = watch("10001");
        assertNotNull(anchor.waitFor("welcome|路人阿强"));
        room.findViewById(R.id.iv_avatar).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> texts(card.getWindow().getDecorView()).contains("举报"), 5000));
        card.findViewById(R.id.tv_guanli).performClick();
        assertTrue(Host.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        synchronized (server.state) {
            assertNotNull(server.state.row("reports", "user", "10001"));
        }

        anchor.call("kickOut", "10001", "10002");
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != card
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您已被管理员踢出房间"), 5000));
        Dialog tip = ShadowDialog.getLatestDialog();
        tapDialog(R.id.tv_confirm);
        assertTrue(room.isFinishing());
        WatchLiveActivity again = watch("10001");
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != tip
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您已被管理员踢出房间"), 5000));
        tapDialog(R.id.tv_confirm);
        assertTrue(again.isFinishing());
    }

    @Test
    public void anchorInvitesAViewerOnMicAndEitherEndsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RoomPeer anchor = peer("10001", "10001");
        signIn(server, "10002");
        WatchLiveActivity room = watch("10001");
        assertNotNull(anchor.waitFor("welcome|路人阿强"));
        anchor.call("micOpt", "lianmai_apply", "10001", "10002", "10002");
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("主播小美请求连麦"), 5000));
        tapDialog(R.id.tv_confirm);
        Host.pass(500);
        assertNotNull(anchor.waitFor("userInfoUpdate|lianmai_user|10002,|"));
        assertEquals(View.VISIBLE, room.findViewById(R.id.cameraFL).getVisibility());
        assertTrue(Host.waitFor(() -> room.findViewById(R.id.iv_contact).getVisibility() == View.VISIBLE, 5000));
        room.findViewById(R.id.iv_contact).performClick();
        assertNotNull(anchor.waitFor("userInfoUpdate|lianmai_user|,|,|1"));
        assertTrue(Host.waitFor(() -> room.findViewById(R.id.iv_contact).getVisibility() == View.GONE
                && room.findViewById(R.id.cameraFL).getVisibility() == View.GONE, 5000));
    }
}
