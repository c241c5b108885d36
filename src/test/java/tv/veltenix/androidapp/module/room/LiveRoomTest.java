/*
 * Exercises the live room screens against the stub server and its room relay. Each test signs in a
 * user, opens the watching or broadcasting screen, and uses RoomPeer connections as the other
 * users in the room. It then asserts both on what the screen shows and on which calls reach the
 * peers. Server state is read and changed only under its lock through state, and most checks poll
 * with Host.waitFor because relay and HTTP answers come back on other threads. tearDown closes
 * every peer and disconnects each connected screen, then waits for the rooms the tests use to
 * empty.
 */
package tv.veltenix.androidapp.module.room;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.smaxe.uv.client.NetConnection;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.stream.Collectors;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.RoomRelay;
import stubserver.State;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.entity.event.GameEvent;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.ranking.ContributionListActivity;
import tv.veltenix.androidapp.view.dialog.ContributionListDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live room: watching, gifts, red packets, room management, contributors and link-mic on a
 * viewer's screen, going live and room management on the anchor's; the other side is a RoomPeer.
 */
@RunWith(HostRunner.class)
public class LiveRoomTest {
    private StubServer server;
    /**
     * Every peer made by peer lands here so tearDown can close it; peer returns the last entry,
     * which is the one it just added.
     */
    private final List<RoomPeer> mPeers = new ArrayList<>();
    /**
     * The screen under test: v, tap and playing all look up views in it, so a test reassigns it
     * whenever it moves on to another screen.
     */
    private Activity room;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
    }

    /** Peers and the rooms of this test leave the relay (Robolectric never destroys the screens). */
    @After
    public void tearDown() {
        // Peers are closed first, then every screen still on the app's stack that holds a relay
        // connection is disconnected, because the screens stay alive between tests.
        mPeers.forEach(peer -> peer.connection.close());
        App.getApp().getActivityStack().stream().filter(screen -> screen instanceof BaseConnectActivity)
                .forEach(screen -> ((BaseConnectActivity) screen).disconnectFromService());
        // These four rooms are the only ones the tests enter; waiting up to 5 seconds for each to
        // empty keeps the next test's membership checks from seeing leftover members.
        for (String number : new String[]{"10001", "10003", "10007", "10008"}) {
            Host.waitFor(() -> RoomRelay.running().members(number).isEmpty(), 5000);
        }
    }

    private <T> T state(Function<State, T> read) {
        // Synchronizing on server.state keeps a read or change from interleaving with other code
        // that locks the same object; the card test holds this lock on purpose to delay the
        // server's answer.
        synchronized (server.state) {
            return read.apply(server.state);
        }
    }

    /** Signs the user in as the login screen leaves it: token and id. */
    private void signIn(String id) {
        UserInfo user = new UserInfo();
        // The token comes from the state's newToken for that user, the way the login screen would
        // leave it, so the app's requests carry a token the server issued.
        user.setToken(state(s -> s.newToken(s.userById(id))));
        user.setUserid(id);
        App.getApp().setUserInfo(user);
    }

    private RoomPeer peer(String userid, String number) {
        // The peer is added before the wait, so tearDown still closes it even if the assertion
        // fails.
        mPeers.add(new RoomPeer(state(s -> s.newToken(s.userById(userid))), userid, number));
        // Returning only once the relay lists the user means a viewer who enters later is seen by
        // this peer.
        assertTrue(Host.waitFor(() -> RoomRelay.running().members(number).contains(userid), 5000));
        return mPeers.get(mPeers.size() - 1);
    }

    /** Viewer 10002 in the room, once the peer saw them come in. */
    private RoomPeer enter(String peer, String number) {
        // With a null peer, no connection is made, the peer check below passes, and the method
        // returns null.
        RoomPeer other = peer == null ? null : peer(peer, number);
        signIn("10002");
        room = watch(number);
        assertTrue(Host.waitFor(() -> RoomRelay.running().members(number).contains("10002"), 5000));
        // The peer's welcome call carries the viewer's nickname, which confirms the peer saw the
        // viewer arrive.
        assertTrue(other == null || other.waitFor("welcome|路人阿强") != null);
        return other;
    }

    private static Activity watch(String number) {
        // The room is chosen only by the roomnumber extra; an unknown number makes the screen show
        // a toast and finish, as the ended-show test checks.
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), WatchLiveActivity.class).putExtra("roomnumber", number));
    }

    private View v(int id) {
        return room.findViewById(id);
    }

    private void tap(int id) {
        v(id).performClick();
    }

    private static void type(View text, String value) {
        ((TextView) text).setText(value);
    }

    private static String texts(View view) {
        // Collects the text of every TextView in the tree depth first, each followed by a newline,
        // so a check such as contains("50\n") matches only a view whose whole text ends in 50.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static boolean shows(View view, String text) {
        // Polls for up to 5 seconds, because the text usually arrives from a relay or HTTP answer
        // after the action.
        return Host.waitFor(() -> texts(view).contains(text), 5000);
    }

    private static boolean dialogShows(String text) {
        // Reads the latest dialog on each poll, because a new dialog can replace the one that was
        // showing when polling began.
        return Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 5000);
    }

    private static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // The 100 ms pause lets the work started by the click run before the next step looks at
        // the screen.
        Host.pass(100);
    }

    private boolean playing() {
        return ((KSYTextureView) v(R.id.vv_live)).isPlaying();
    }

    /** A finger on the touch layer from (160, y0) to (160, y1). */
    private void drag(float y0, float y1) {
        // All three events share the down time t and are 30 ms apart, with a move at the midpoint;
        // drag(150, 150) is a tap in place, and drag(400, 60) is an upward swipe of 340 px.
        long t = SystemClock.uptimeMillis();
        v(R.id.heartPL).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, y0, 0));
        v(R.id.heartPL).dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 160, (y0 + y1) / 2, 0));
        v(R.id.heartPL).dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160, y1, 0));
        Host.pass(100);
    }

    /** The room's gift button (gift rows above it hold an iv_gift too). */
    private Dialog giftDialog(long balance) {
        // The search starts inside iconLL, so the first match is the room's own button rather than
        // the icon of a gift row.
        v(R.id.iconLL).findViewById(R.id.iv_gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is ready once its gift list has 7 children and the balance view reads exactly
        // the expected balance, so giftDialog(1000) waits for the text "1000\n".
        assertTrue(Host.waitFor(() -> ((ViewGroup) dialog.findViewById(R.id.rv_gift)).getChildCount() == 7
                && texts(dialog.findViewById(R.id.tv_yue)).equals(balance + "\n"), 5000));
        return dialog;
    }

    /** Picks the gift and, through SendGiftNumPop, the count of that row, then sends. */
    private void sendGift(Dialog gifts, int gift, int countRow) {
        ((ViewGroup) gifts.findViewById(R.id.rv_gift)).getChildAt(gift).performClick();
        gifts.findViewById(R.id.tv_num).performClick();
        Host.pass(100);
        // The count picker is a popup window, not a dialog, so it is read from the application's
        // latest popup.
        View counts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) counts.findViewById(R.id.rv_num)).getChildAt(countRow).performClick();
        gifts.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void viewerWatchesChatsLikesFollowsSharesSwipesAndLeaves() {
        // Another viewer joins before the anchor peer and the test viewer, which the later count
        // of 3 relies on.
        peer("10003", "10007");
        RoomPeer anchor = enter("10007", "10007");
        assertTrue(shows(v(R.id.tv_nick), "泰迪主播7"));
        // Half a second lets the player start before playing is checked.
        Host.pass(500);
        assertTrue(playing());
        assertTrue(shows(v(R.id.tv_count), "3"));
        assertTrue(Host.waitFor(() -> ((ViewGroup) v(R.id.rv_viewers)).getChildCount() == 2, 15000));
        type(v(R.id.et_msg), "你好主播");
        tap(R.id.tv_send);
        assertNotNull(anchor.waitFor("getMessage|10002-路人阿强-2|你好主播"));
        assertTrue(shows(v(R.id.rv_msg), "路人阿强：你好主播"));
        // Taps in place on the touch layer, up to three times, until the anchor receives a
        // kickbackResult, which is the like notice.
        for (int i = 0; i < 3 && anchor.waitFor("kickbackResult") == null; i++) {
            drag(150, 150);
        }
        assertNotNull(anchor.waitFor("kickbackResult|SKK10007,|10002,|路人阿强"));
        assertTrue(shows(v(R.id.rv_msg), "路人阿强点亮了"));
        tap(R.id.tv_follow);
        assertNotNull(anchor.waitFor("sendGiftResult|SYS,|路人阿强 关注了主播"));
        // Following is recorded in the server state as 10007 added to the viewer's follows.
        assertTrue(state(s -> s.userById("10002").follows.contains("10007")));
        assertEquals(View.GONE, v(R.id.tv_follow).getVisibility());
        tap(R.id.iv_share);
        tapDialog(R.id.tv_wechat);
        assertTrue(Host.waitFor(() -> state(s -> s.row("shares", "user", "10002")) != null, 5000));

        // The upward swipe switches to room 10008, and leaving 10007 sends bye with the viewer's
        // id to its anchor.
        drag(400, 60);
        assertTrue(shows(v(R.id.tv_nick), "萨摩主播8"));
        assertTrue(shows(v(R.id.tv_roomnumber), "10008"));
        assertNotNull(anchor.waitFor("bye|10002"));
        // Closing takes a confirm in the dialog, and only after it does the screen finish and the
        // player stop.
        tap(R.id.iv_close_living);
        tapDialog(R.id.tv_confirm);
        assertTrue(room.isFinishing() && !playing());
    }

    @Test
    public void chatTextShapedLikeAnEmojiEscapeShowsAsTyped() {
        RoomPeer anchor = enter("10007", "10007");
        // Both pieces of text look like emoji escapes, but only the one that names a code point is
        // turned into that character; the other is shown exactly as typed.
        anchor.call("sendMessage", "ALL", "看我<{uwu}><{u1f600}>");
        assertTrue(shows(v(R.id.rv_msg), "泰迪主播7：看我<{uwu}>\uD83D\uDE00"));
    }

    @Test
    public void endedShowWaitsForTheAnchorUnknownRoomLeavesAndForcedCloseEnds() {
        // No anchor is on the relay for room 10003 yet, so the closed cover shows and nothing
        // plays.
        enter(null, "10003");
        assertTrue(Host.waitFor(() -> v(R.id.closeRL).getVisibility() == View.VISIBLE, 5000));
        assertFalse(playing());
        // When the anchor peer joins, the cover goes away and playback starts.
        RoomPeer anchor = peer("10003", "10003");
        assertTrue(Host.waitFor(() -> v(R.id.closeRL).getVisibility() != View.VISIBLE, 5000));
        Host.pass(500);
        assertTrue(playing());
        anchor.connection.close();
        // Closing the anchor's connection brings the cover back and stops the player.
        assertTrue(Host.waitFor(() -> v(R.id.closeRL).getVisibility() == View.VISIBLE && !playing(), 5000));

        Activity unknown = watch("99999");
        // A room number the server does not know leads to a failure toast and the screen
        // finishing.
        assertTrue(Host.waitFor(() -> "获取直播间信息失败".equals(ShadowToast.getTextOfLatestToast()) && unknown.isFinishing(), 5000));

        room = watch("10007");
        assertTrue(shows(v(R.id.tv_nick), "泰迪主播7"));
        Host.pass(500);
        // A forced close from the relay shows a dialog and stops playback before the viewer
        // confirms anything.
        RoomRelay.running().forceClose("10007");
        assertTrue(dialogShows("该房间已被关闭"));
        assertFalse(playing());
        tapDialog(R.id.tv_confirm);
        assertTrue(room.isFinishing());
    }

    @Test
    public void viewerSendsGiftsLuxuryGiftsAndFlyMessagesWithinBalanceAndShow() {
        // Sets the viewer's balance to 1000 so the costs below can be traced: after the first gift
        // it is 950, then 450, 440 and 340.
        state(s -> s.userById("10002").balance = 1000);
        RoomPeer anchor = enter("10007", "10007");
        Dialog gifts = giftDialog(1000);
        // Gift row 0 with count row 1 sends 50 of gift 1 for 50 coins, so the balance goes from
        // 1000 to 950 and the anchor's ticket rises to 50.
        sendGift(gifts, 0, 1);
        assertNotNull(anchor.waitFor("sendGiftResult|SGG10007,|1.png,|50,|10007"));
        assertTrue(shows(gifts.findViewById(R.id.tv_yue), "950"));
        assertTrue(shows(v(R.id.rv_msg), "路人阿强送了泰迪主播750个玫瑰"));
        assertTrue(shows(v(R.id.rv_gift), "送了泰迪主播7 玫瑰"));
        // The time field is stripped before comparing because it holds the moment the gift was
        // sent.
        assertEquals("950 50 {from=10002, to=10007, giftid=1, count=50, coins=50}", state(s -> s.userById("10002").balance
                + " " + s.userById("10007").ticket + " " + s.table("gift_records").get(s.table("gift_records").size() - 1)).replaceAll(", time=\\d+", ""));
        // Gift row 5 with count row 0 sends one of gift 66, which takes the balance from 950 to
        // 450, a cost of 500.
        sendGift(gifts, 5, 0);
        assertNotNull(anchor.waitFor("sendGiftResult|SGG10007,|66.png,|1,"));
        // Unpacked and handed to LuxGiftView, whose queue is made by the first gift (and runs empty when played).
        assertTrue(Host.waitFor(() -> new File(DIR.ROOM + "66/66.png").exists()
                && ReflectionHelpers.getField(v(R.id.luxGiftView), "mGifts") != null, 5000));
        assertEquals(450L, (long) state(s -> s.userById("10002").balance));

        gifts.dismiss();
        tap(R.id.iv_openchat);
        tap(R.id.iv_flymsg);
        type(v(R.id.et_msg), "大家好");
        tap(R.id.tv_send);
        // The fly message takes the balance from 450 to 440, a cost of 10, and the relay's notice
        // carries the new balance.
        assertNotNull(anchor.waitFor("sendGiftResult|SFM10007,|大家好,|10007,|10002,|路人阿强,|440,|"));
        type(v(R.id.et_msg), "全服公告");
        tap(R.id.iv_laba);
        // The announcement takes the balance from 440 to 340, a cost of 100.
        assertNotNull(anchor.waitFor("announce|SAN10007,|全服公告,|路人阿强,|10002,|10007,|340,|"));
        // Gift row 6 at count row 1 costs more than the 340 left, and the app answers with the
        // low-balance toast.
        sendGift(gifts = giftDialog(340), 6, 1);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The anchor's own sendGift for gift 67 is refused by the relay with code 1.
        anchor.call("sendGift", "67", 1, "", "10002", "10007", "", "", "10007", "", 0);
        assertNotNull(anchor.waitFor("sendGiftFail|1"));
        anchor.connection.close();
        assertTrue(shows(v(R.id.rv_msg), "泰迪主播7离开了房间"));
        // Once the anchor has left, the viewer's send is blocked with a toast saying the anchor is
        // not live.
        sendGift(gifts, 0, 0);
        assertEquals("主播不在直播，暂时不能送礼物", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardActionKeyOnTheChatFieldLeavesTheMessageToSend() {
        RoomPeer anchor = enter("10007", "10007");
        tap(R.id.iv_openchat);
        type(v(R.id.et_msg), "你好");
        ((TextView) v(R.id.et_msg)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done key pressed above must leave the text in the field, so this tap is what
        // delivers it.
        tap(R.id.tv_send);
        assertNotNull(anchor.waitFor("getMessage|10002-路人阿强-2|你好"));
    }

    /** A luxury gift missing from the room's gift list is skipped each time it comes, not waited on. */
    @Test
    public void luxuryGiftMissingFromTheGiftListLoadsAgain() {
        // Hiding gift 67 keeps it out of the gift list the room loads.
        state(s -> s.row("gifts", "id", "67").put("hidden", true));
        // The anchor's balance is set to 2000 so both of its gift 67 sends go through the relay.
        state(s -> s.userById("10007").balance = 2000);
        RoomPeer anchor = enter("10007", "10007");
        anchor.call("sendGift", "67", 1, "", "10002", "10007", "", "", "10007", "", 0);
        anchor.call("sendGift", "67", 1, "", "10002", "10007", "", "", "10007", "", 0);
        // Each arriving luxury gift is handled as a task on the screen's executor; two completed
        // tasks show that neither one stayed waiting for the missing gift.
        assertTrue(Host.waitFor(() -> ReflectionHelpers.getField(room, "mExecutorService") != null
                && ((ThreadPoolExecutor) ReflectionHelpers.getField(room, "mExecutorService")).getCompletedTaskCount() == 2, 5000));
    }

    @Test
    public void viewerSendsRedPacketsAndGrabsThem() {
        RoomPeer anchor = enter("10007", "10007");
        // The red packet dialog opens from the gift dialog once the balance reads 200.
        giftDialog(200).findViewById(R.id.tv_hongbao).performClick();
        Host.pass(100);
        Dialog packet = ShadowDialog.getLatestDialog();
        type(packet.findViewById(R.id.et_count), "2");
        type(packet.findViewById(R.id.et_total), "30");
        type(packet.findViewById(R.id.et_msg), "抢吧");
        tapDialog(R.id.tv_confirm);
        // The relay's HBF notice holds the packet's uuid in JSON, and the regex keeps only that
        // value so the anchor can grab the same packet.
        String uuid = anchor.waitFor("userInfoUpdate|HBF").replaceAll(".*\"uuid\":\"(\\w+)\".*", "$1");
        assertTrue(shows(v(R.id.redpackFL), "抢吧"));
        ((ViewGroup) v(R.id.redpackFL)).getChildAt(0).findViewById(R.id.tv_open).performClick();
        // The HBQ notice is split on ",|", and its second field is the amount this viewer grabbed.
        long got = Long.parseLong(anchor.waitFor("userInfoUpdate|HBQ|路人阿强,|").split(",\\|")[1]);
        // Two shares make up the 30, and the test requires each to be at least 1, so the first
        // share lies between 1 and 29.
        assertTrue(got >= 1 && got <= 29);
        // Sending the 30-coin packet took 200 down to 170, and the grab adds its amount back.
        assertEquals(170 + got, (long) state(s -> s.userById("10002").balance));
        assertTrue(Host.waitFor(() -> String.valueOf(170 + got).equals(App.getApp().getUserInfo().getBalance()), 5000));
        assertTrue(shows(v(R.id.rv_msg), "路人阿强 抢到了 路人阿强 的红包 " + got + " 金币"));
        anchor.call("hongbao", "qiang", "10007", uuid, "", "", "");
        // The anchor's grab gets the rest of the packet: 30 minus the viewer's share.
        assertNotNull(anchor.waitFor("userInfoUpdate|HBQ|泰迪主播7,|" + (30 - got) + ",|10007"));
        anchor.call("hongbao", "qiang", "10007", uuid, "", "", "");
        // A second grab by the same user is refused with an alert.
        assertNotNull(anchor.waitFor("infoAlert|您已经抢过这个红包了"));

        giftDialog(170 + got).findViewById(R.id.tv_hongbao).performClick();
        Host.pass(100);
        // serviceLL turns the packet into a server-wide one, which shows in its own frame with a
        // prefix on the message.
        packet.findViewById(R.id.serviceLL).performClick();
        type(packet.findViewById(R.id.et_count), "1");
        type(packet.findViewById(R.id.et_total), "10");
        tapDialog(R.id.tv_confirm);
        assertTrue(shows(v(R.id.serviceredpackFL), "【全服红包】抢吧"));
        ((ViewGroup) v(R.id.serviceredpackFL)).getChildAt(0).findViewById(R.id.tv_open).performClick();
        // A packet with one share of 10 gives the whole 10 to the first grabber.
        assertNotNull(anchor.waitFor("userInfoUpdate|HBQ|路人阿强,|10,|10002"));
    }

    @Test
    public void viewerReportsTheAnchorAndAKickedViewerCannotComeBack() {
        RoomPeer anchor = enter("10001", "10001");
        tap(R.id.iv_avatar);
        assertTrue(dialogShows("举报"));
        // On the anchor's card shown to a viewer, tv_guanli is the report button.
        tapDialog(R.id.tv_guanli);
        assertTrue(Host.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNotNull(state(s -> s.row("reports", "user", "10001")));
        // The anchor kicks the viewer out, which brings up a tip dialog; confirming it finishes
        // the screen.
        anchor.call("kickOut", "10001", "10002");
        assertTrue(dialogShows("您已被管理员踢出房间"));
        tapDialog(R.id.tv_confirm);
        assertTrue(room.isFinishing());
        // The old tip is kept so the wait can see a fresh dialog from the second visit: a kicked
        // viewer who comes back gets the same tip.
        Dialog tip = ShadowDialog.getLatestDialog();
        room = watch("10001");
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != tip, 5000) && dialogShows("您已被管理员踢出房间"));
        tapDialog(R.id.tv_confirm);
        assertTrue(room.isFinishing());
    }

    @Test
    public void viewerAcceptsTheAnchorsMicInvitationAndEndsIt() {
        // Camera and microphone are granted up front, so accepting the mic invitation can open the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RoomPeer anchor = enter("10001", "10001");
        // The anchor invites viewer 10002 to link mics.
        anchor.call("micOpt", "lianmai_apply", "10001", "10002", "10002");
        assertTrue(dialogShows("主播小美请求连麦"));
        tapDialog(R.id.tv_confirm);
        Host.pass(500);
        // Accepting tells the room that 10002 is the linked user and shows the camera frame and
        // the end button.
        assertNotNull(anchor.waitFor("userInfoUpdate|lianmai_user|10002,|"));
        assertTrue(v(R.id.cameraFL).getVisibility() == View.VISIBLE && v(R.id.iv_contact).getVisibility() == View.VISIBLE);
        tap(R.id.iv_contact);
        // Ending the link sends lianmai_user with empty ids and a trailing 1, and the viewer's
        // camera frame is hidden again.
        assertNotNull(anchor.waitFor("userInfoUpdate|lianmai_user|,|,|1"));
        assertTrue(Host.waitFor(() -> v(R.id.iv_contact).getVisibility() == View.GONE && v(R.id.cameraFL).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void roomOpensTheAnchorsContributorsByDayAndTotal() {
        // Two peers gift anchor 10001: 10 of gift 1 from one, and 5 of gift 4 from the other.
        RoomPeer big = enter("10004", "10001");
        RoomPeer small = peer("10005", "10001");
        small.call("sendGift", "1", 10, "", "10001", "10001", "", "", "10005", "", 0);
        big.call("sendGift", "4", 5, "", "10001", "10001", "", "", "10004", "", 0);
        // The small peer seeing the gift 4 result shows that the second gift reached the room
        // after the first.
        assertNotNull(small.waitFor("sendGiftResult|SGG10001,|4.png"));
        tap(R.id.totalpointLL);
        room = Host.follow(room);
        assertEquals(ContributionListActivity.class, room.getClass());
        assertTrue(shows(v(R.id.tv_nick), "主播小美"));
        tap(R.id.tv_day);
        assertTrue(Host.waitFor(() -> ((ViewGroup) v(R.id.rv_users)).getChildCount() == 2, 5000));
        String today = texts(v(R.id.rv_users));
        // The day board puts the sender of 5 of gift 4 above the sender of 10 of gift 1, with
        // amounts 50 and 10, so gift 4 counts 10 each and gift 1 counts 1 each.
        assertTrue(today, today.indexOf("布偶主播4") < today.indexOf("橘猫主播5") && today.contains("50\n") && today.contains("10\n"));
        tap(R.id.tv_total);
        Host.pass(500);
        assertTrue(texts(v(R.id.rv_users)).contains("布偶主播4") && texts(v(R.id.rv_users)).contains("橘猫主播5"));
    }

    private View morePop(int id) {
        // Each call taps the more button again, so every lookup comes from a freshly shown popup.
        tap(R.id.iv_function);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void anchorPicksTopicGoesLiveAndFinishes() {
        signIn("10003");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_plus).performClick();
        tapDialog(R.id.liveLL);
        // The plus button's dialog only records an intent to start the broadcast screen, so the
        // test builds that screen from the recorded intent.
        ActivityController<PlayLiveActivity> controller = Robolectric.buildActivity(PlayLiveActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        room = controller.get();
        tap(R.id.tv_topic);
        Activity topics = Host.follow(room);
        ViewGroup list = topics.findViewById(R.id.rv_topic);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 5, 5000));
        list.getChildAt(1).performClick();
        // Robolectric does not deliver results between screens, so the topic screen's result is
        // handed back to the broadcast screen by hand.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent,
                shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertTrue(shows(v(R.id.tv_topic), "#名猫#"));

        // The viewer joins before the show starts and receives the anchor's welcome once
        // broadcasting begins.
        RoomPeer viewer = peer("10002", "10003");
        tap(R.id.tv_start);
        assertNotNull(viewer.waitFor("welcome|游戏达人"));
        // Reads the room's live flag, title and tag id as one string, so a single check covers all
        // three.
        Function<State, String> show = s -> s.row("rooms", "anchor", "10003").get("live") + " "
                + s.row("rooms", "anchor", "10003").get("title") + " " + s.row("rooms", "anchor", "10003").get("tagid");
        // Going live marks the room live and stores the picked topic as both its title and its tag
        // id.
        assertEquals("true #名猫# 157", state(show));
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(room, "isLiving"));
        // Pausing the screen sends video_stop to viewers and resuming sends video_start, both as
        // userInfoUpdate calls.
        controller.pause();
        assertNotNull(viewer.waitFor("userInfoUpdate|video_stop"));
        controller.resume();
        assertNotNull(viewer.waitFor("userInfoUpdate|video_start"));
        ((CompoundButton) morePop(R.id.live_beauty)).setChecked(false);
        // The beauty switch and the camera flip are both set through the more popup and read back
        // through the screen's own methods.
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(room, "isBeautyOn"));
        morePop(R.id.live_camera).performClick();
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(room, "isFaceCamera"));

        // A second viewer joins, bringing the count to 3.
        peer("10004", "10003");
        assertTrue(shows(v(R.id.tv_count), "3"));
        viewer.call("sendGift", "1", 10, "", "10003", "10003", "", "", "10002", "", 0);
        assertNotNull(viewer.waitFor("sendGiftResult|SGG10003"));
        tap(R.id.iv_close_living);
        // tv_close on the close dialog ends the show, finishes the screen and sends bye to the
        // viewers.
        tapDialog(R.id.tv_close);
        assertTrue(Host.waitFor(room::isFinishing, 5000));
        assertNotNull(viewer.waitFor("bye|10003"));
        // Ending marks the room not live and records an end time on the show.
        assertTrue(state(show).startsWith("false") && state(s -> s.row("shows", "user", "10003").get("end")) != null);
        // Finishing leads on to the summary screen, which shows the anchor, the viewer count and
        // the 10 gained from the gift.
        room = Host.follow(room);
        assertEquals(PlayLiveFinishActivity.class, room.getClass());
        // The gain comes with the summary's own answer, which must not reach the next test's screens.
        assertTrue(shows(v(R.id.tv_nick), "游戏达人") && shows(v(R.id.tv_viewercount), "3") && shows(v(R.id.tv_newxingzuan), "10"));
    }

    @Test
    public void anchorsBrokenStreamStartsAgainWhenTheScreenComesBack() {
        signIn("10001");
        // Built with no intent, unlike the topic test, and given half a second to set up before
        // the start tap.
        ActivityController<PlayLiveActivity> controller = Robolectric.buildActivity(PlayLiveActivity.class).setup();
        room = controller.get();
        Host.pass(500);
        tap(R.id.tv_start);
        KSYStreamer streamer = ReflectionHelpers.callInstanceMethod(room, "getPublisher");
        // Waits on the streamer's mStreaming field, read reflectively, to confirm streaming began.
        assertTrue(Host.waitFor(() -> ReflectionHelpers.<Boolean>getField(streamer, "mStreaming"), 5000));
        // breakStream drops the running stream, leaving mStreaming false until something restarts
        // it.
        streamer.breakStream();
        Host.pass(100);
        // Pausing and resuming the screen is what starts the stream again.
        controller.pause().resume();
        assertTrue(Host.waitFor(() -> ReflectionHelpers.<Boolean>getField(streamer, "mStreaming"), 5000));
    }

    private String roomUsers(String table) {
        // Lists the user column of the table's rows for room 10001 in table order, for example
        // "[10005, 10002]".
        return state(s -> s.table(table).stream().filter(row -> "10001".equals(row.get("room")))
                .map(row -> row.get("user")).collect(Collectors.toList()).toString());
    }

    /** On the anchor's screen: the card of the n-th viewer, then its 管理 button. */
    private void manage(int n) {
        // n counts from 0, so the wait needs more than n cards before tapping the n-th.
        assertTrue(Host.waitFor(() -> ((ViewGroup) v(R.id.rv_viewers)).getChildCount() > n, 5000));
        ((ViewGroup) v(R.id.rv_viewers)).getChildAt(n).performClick();
        assertTrue(dialogShows("管理"));
        tapDialog(R.id.tv_guanli);
    }

    @Test
    public void anchorSetsAdminLinksMicMutesKicksAndLetsBackIn() {
        signIn("10001");
        room = Robolectric.buildActivity(PlayLiveActivity.class).setup().get();
        Host.pass(500);
        tap(R.id.tv_start);
        RoomPeer admin = peer("10002", "10001");
        RoomPeer noisy = peer("10003", "10001");
        assertNotNull(admin.waitFor("welcome|主播小美"));
        manage(0);
        tapDialog(R.id.tv_setadmin);
        assertNotNull(admin.waitFor("userInfoUpdate|setadminadd|10002"));
        // 10005 is already an admin of room 10001 in the seeded state, and the new admin is
        // appended after it.
        assertEquals("[10005, 10002]", roomUsers("room_admins"));
        ((ViewGroup) v(R.id.rv_viewers)).getChildAt(0).performClick();
        // The first card is tapped directly, and its dialog's contact button invites that viewer
        // to link mics.
        tapDialog(R.id.tv_contact);
        assertNotNull(admin.waitFor("userInfoUpdate|lianmai_message|10001,|10001,|主播小美"));
        // The invited viewer agrees with lianmai_info and then announces with lianmai_ann, after
        // which the anchor's end button shows.
        admin.call("micOpt", "lianmai_info", "10001", "10001", "agree");
        assertNotNull(admin.waitFor("userInfoUpdate|lianmai_success"));
        admin.call("micOpt", "lianmai_ann", "10001", "", "");
        assertTrue(Host.waitFor(() -> v(R.id.iv_contact).getVisibility() == View.VISIBLE, 5000));
        tap(R.id.iv_contact);
        assertNotNull(admin.waitFor("userInfoUpdate|lianmai_user|,|,|1"));
        assertTrue(Host.waitFor(() -> v(R.id.iv_contact).getVisibility() == View.GONE, 5000));
        // Viewer 10003 is not an admin, so its kick attempt is refused with a permission alert.
        noisy.call("kickOut", "10001", "10002");
        assertNotNull(noisy.waitFor("infoAlert|您没有权限进行此操作"));
        // The second card is viewer 10003; muting it makes the relay refuse its next chat message.
        manage(1);
        tapDialog(R.id.tv_switchchat);
        assertNotNull(noisy.waitFor("switchChat"));
        noisy.call("sendMessage", "ALL", "吵");
        assertNotNull(noisy.waitFor("infoAlert|您已被禁言"));
        manage(1);
        tapDialog(R.id.tv_kick);
        assertNotNull(noisy.waitFor("kickOut"));
        // After the mute and the kick, 10003 appears in both room_bans and room_kicks for the
        // room.
        assertEquals("[10003] [10003]", roomUsers("room_bans") + " " + roomUsers("room_kicks"));

        manage(0);
        tapDialog(R.id.tv_blocklist);
        ViewGroup blocked = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rv_users);
        assertTrue(shows(blocked, "游戏达人"));
        // Removing the last row of the block list takes 10003 out of room_kicks, which lets them
        // come back in.
        blocked.getChildAt(blocked.getChildCount() - 1).findViewById(R.id.tv_remove).performClick();
        assertTrue(Host.waitFor(() -> roomUsers("room_kicks").equals("[]"), 5000));
        ShadowDialog.getLatestDialog().dismiss();
        manage(0);
        tapDialog(R.id.tv_adminlist);
        ViewGroup admins = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rv_users);
        assertTrue(Host.waitFor(() -> admins.getChildCount() == 2 && texts(admins).contains("路人阿强"), 5000));
        // The admin list has two rows, and removing the second one deletes 10002, leaving only the
        // seeded admin.
        admins.getChildAt(1).findViewById(R.id.tv_remove).performClick();
        assertNotNull(admin.waitFor("userInfoUpdate|setadmindel|10002"));
        assertEquals("[10005]", roomUsers("room_admins"));
    }

    /** A viewer's card taps before its details load (message, follow, mic) do nothing; after, they act. */
    @Test
    public void anchorsCardOfAViewerActsOnceTheirDetailsAreIn() {
        signIn("10001");
        room = Robolectric.buildActivity(PlayLiveActivity.class).setup().get();
        Host.pass(500);
        tap(R.id.tv_start);
        peer("10002", "10001");
        assertTrue(Host.waitFor(() -> ((ViewGroup) v(R.id.rv_viewers)).getChildCount() > 0, 5000));
        // The stand-in answers users/detail only once the state is free: the card is still loading.
        synchronized (server.state) {
            ((ViewGroup) v(R.id.rv_viewers)).getChildAt(0).performClick();
            // Each of the message, follow and mic buttons is tapped once while the card's details
            // are still loading.
            for (int id : new int[]{R.id.tv_private, R.id.tv_follow, R.id.tv_contact}) {
                ShadowDialog.getLatestDialog().findViewById(id).performClick();
            }
        }
        // Once the lock is released, the card fills in with the viewer's name and the follow state
        // comes from the server; tapping follow now removes the follow.
        assertTrue(dialogShows("路人阿强") && state(s -> s.userById("10001").follows.contains("10002")));
        tapDialog(R.id.tv_follow);
        assertTrue(Host.waitFor(() -> !state(s -> s.userById("10001").follows.contains("10002")), 5000));
    }

    /** The shop button's list of the anchor's posts: a full page without hot posts loads more; a text-only hot post. */
    @Test
    public void anchorsPostsLoadPageByPageAndAHotPostMayHaveNoPicture() {
        state(s -> {
            for (int i = 0; i < 14; i++) {
                // Fourteen copies of post 25 with ids 900 to 913 make 15 posts, which fill the
                // first page.
                Map<String, Object> post = new HashMap<>(s.row("posts", "id", "25"));
                post.put("id", String.valueOf(900 + i));
                s.table("posts").add(post);
            }
            return null;
        });
        enter(null, "10003");
        tap(R.id.iv_shop);
        Dialog shop = ShadowDialog.getLatestDialog();
        RecyclerView posts = shop.findViewById(R.id.rv_dynamic);
        assertTrue(Host.waitFor(() -> posts.getAdapter().getItemCount() == 15, 5000));
        // Scrolled to the end, the drag moves up 20 px per step for 10 steps, 200 px in all, over
        // the list's parent, which loads the next page.
        posts.scrollToPosition(14);
        Host.pass(100);
        View pull = (View) posts.getParent();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) { // a finger pulls the list's end up
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 250 - 20 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50, 0));
        // The next page adds one post, bringing the list to 16.
        assertTrue(Host.waitFor(() -> posts.getAdapter().getItemCount() == 16, 5000));
        // Post 25 becomes a hot post with an empty picture list.
        state(s -> s.row("posts", "id", "25").put("imgs", new ArrayList<>()));
        state(s -> s.row("posts", "id", "25").put("ishot", "1"));
        shop.dismiss();
        tap(R.id.iv_shop);
        // Reopening the shop puts the hot post first, with view type 0.
        assertTrue(Host.waitFor(() -> posts.getAdapter().getItemViewType(0) == 0, 5000));
        posts.scrollToPosition(0);
        Host.pass(200);
        // Even with no pictures, the hot post's first picture view stays visible.
        assertEquals(View.VISIBLE, posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pic1).getVisibility());
    }

    /** The contributors dialog reused for another user lists that user's contributors. */
    @Test
    public void contributorsDialogShownForAnotherUserListsTheirContributors() {
        enter(null, "10003");
        // The dialog is built directly on the room screen, not opened from a button, so it can be
        // pointed at any user.
        ContributionListDialog dialog = new ContributionListDialog(room);
        dialog.setUserId("10001");
        dialog.show();
        Host.pass(1000); // the month's list in first
        dialog.findViewById(R.id.tv_total).performClick();
        ViewGroup users = dialog.findViewById(R.id.rv_users);
        assertTrue(shows(users, "橘猫主播5"));
        // Setting another user on the dialog while it is shown reloads the list for that user and
        // replaces the old rows.
        dialog.setUserId("10004");
        assertTrue(shows(users, "泰迪主播7") && !texts(users).contains("橘猫主播5"));
    }

    /** A game page (GameEvent) in the room follows its links in place. */
    @Test
    public void aGamePageInTheRoomOpensTheLinksItFollows() {
        enter(null, "10003");
        String link = System.getProperty("tv.veltenix.host") + "news/1.html";
        // A GameEvent posted on the bus opens the game page in a dialog holding a WebView.
        EventBus.getDefault().post(new GameEvent("狗狗赛跑", System.getProperty("tv.veltenix.host") + "games/saipao.html"));
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // The proxy answers every WebResourceRequest method with the link's Uri, so getUrl returns
        // the link.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        // The page's client returns true, handling the link itself, and loads it into the same
        // WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }

    /** The other side of the room: a user on the relay through the app's RTMP client, keeping each call made on it as "name|arg|...". */
    public static class RoomPeer {
        /**
         * Each callback from the relay is stored as its name and arguments joined by "|"; the
         * copy-on-write list lets the connection's thread add entries while waitFor streams over
         * it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        final NetConnection connection = new NetConnection();

        RoomPeer(String token, String userid, String room) {
            // Registers this peer as the object the connection calls back into, so the public
            // methods below receive the relay's calls.
            connection.client(this);
            // The connect arguments are the room URL built from the system property, then an empty
            // string, the token, another empty string and the user id.
            connection.connect(System.getProperty("tv.veltenix.room") + room, "", token, "", userid);
            Host.waitFor(connection::connected, 5000);
        }

        void call(String name, Object... args) {
            // The arguments go out in order, with no handler for a result.
            connection.call(name, null, args);
        }

        /** The first call starting with the text, waiting for it (null if none came). */
        String waitFor(String start) {
            // Gives up after 5 seconds and returns null, which callers then assert against.
            Host.waitFor(() -> first(start) != null, 5000);
            return first(start);
        }

        private String first(String start) {
            // Only the earliest matching call is returned, so a later call with the same prefix is
            // found only by extending the prefix with its arguments.
            return calls.stream().filter(c -> c.startsWith(start)).findFirst().orElse(null);
        }

        private void add(Object... call) {
            // For example, welcome with name a, result b and online c is stored as
            // "welcome|a|b|c".
            calls.add(Arrays.stream(call).map(String::valueOf).collect(Collectors.joining("|")));
        }

        public void welcome(String name, String result, String online) { add("welcome", name, result, online); }
        public void bye(String userid, String usernumber, String online) { add("bye", userid, usernumber, online); }
        /**
         * Only from and content are kept, so matches read as "getMessage|from|content".
         */
        public void getMessage(String from, String to, String content, Object font) { add("getMessage", from, content); }
        public void sendGiftResult(String message) { add("sendGiftResult", message); }
        public void sendGiftFail(String code) { add("sendGiftFail", code); }
        public void userInfoUpdate(String cmd, String info) { add("userInfoUpdate", cmd, info); }
        public void kickbackResult(String cmd) { add("kickbackResult", cmd); }
        public void announce(String message) { add("announce", message); }
        public void infoAlert(String text) { add("infoAlert", text); }
        public void kickOut() { add("kickOut"); }
        public void switchChat() { add("switchChat"); }
    }
}
