package tv.veltenix.androidapp.module.room;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.DIR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.shows;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.signIn;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.tapDialog;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.texts;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.watch;

/** J15 gifts and J16 red packets, sent by a viewer into a live room. */
@RunWith(HostRunner.class)
public class RoomGiftsTest {
    private StubServer server;
    private RoomPeer anchor;
    private WatchLiveActivity room;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        synchronized (server.state) {
            server.state.userById("10002").balance = 1000;
        }
        anchor = new RoomPeer(server, "10007", "10007");
        signIn(server, "10002");
        room = watch("10007");
        assertNotNull(anchor.waitFor("welcome|路人阿强"));
    }

    @After
    public void tearDown() {
        anchor.close();
    }

    private long balance(String user) {
        synchronized (server.state) {
            return server.state.userById(user).balance;
        }
    }

    private Dialog giftDialog(long balance) {
        room.findViewById(R.id.iv_gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> ((ViewGroup) dialog.findViewById(R.id.rv_gift)).getChildCount() == 7
                && String.valueOf(balance).equals(((TextView) dialog.findViewById(R.id.tv_yue)).getText().toString()), 5000));
        return dialog;
    }

    @Test
    public void viewerSendsGiftsLuxuryGiftsAndFlyMessages() {
        Dialog gifts = giftDialog(1000);
        ((ViewGroup) gifts.findViewById(R.id.rv_gift)).getChildAt(0).performClick();
        gifts.findViewById(R.id.tv_num).performClick();
        Host.pass(100);
        PopupWindow counts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) counts.getContentView().findViewById(R.id.rv_num)).getChildAt(1).performClick();
        gifts.findViewById(R.id.tv_send).performClick();
        assertNotNull(anchor.waitFor("sendGiftResult|SGG10007,|1.png,|50,|10007"));
        assertTrue(Host.waitFor(() -> "950".equals(((TextView) gifts.findViewById(R.id.tv_yue)).getText().toString()), 5000));
        assertEquals(950, balance("10002"));
        assertTrue(shows(room, R.id.rv_msg, "路人阿强送了泰迪主播750个玫瑰"));
        assertTrue(shows(room, R.id.rv_gift, "送了泰迪主播7 玫瑰"));
        synchronized (server.state) {
            List<Map<String, Object>> records = server.state.table("gift_records");
            Map<String, Object> last = records.get(records.size() - 1);
            assertEquals("10002 10007 1 50 50", last.get("from") + " " + last.get("to") + " " + last.get("giftid")
                    + " " + last.get("count") + " " + last.get("coins"));
            assertEquals(50, server.state.userById("10007").ticket);
        }

        ((ViewGroup) gifts.findViewById(R.id.rv_gift)).getChildAt(5).performClick();
        gifts.findViewById(R.id.tv_num).performClick();
        Host.pass(100);
        ((ViewGroup) counts.getContentView().findViewById(R.id.rv_num)).getChildAt(0).performClick();
        gifts.findViewById(R.id.tv_send).performClick();
        assertNotNull(anchor.waitFor("sendGiftResult|SGG10007,|66.png,|1,"));
        assertTrue(Host.waitFor(() -> new File(DIR.ROOM + "66/66.plist").exists() && new File(DIR.ROOM + "66/66.png").exists(), 5000));
        assertEquals(450, balance("10002"));

        gifts.dismiss();
        room.findViewById(R.id.iv_openchat).performClick();
        room.findViewById(R.id.iv_flymsg).performClick();
        ((TextView) room.findViewById(R.id.et_msg)).setText("大家好");
        room.findViewById(R.id.tv_send).performClick();
        assertNotNull(anchor.waitFor("sendGiftResult|SFM10007,|大家好,|10007,|10002,|路人阿强,|440,|"));
        ((TextView) room.findViewById(R.id.et_msg)).setText("全服公告");
        room.findViewById(R.id.iv_laba).performClick();
        assertNotNull(anchor.waitFor("announce|SAN10007,|全服公告,|路人阿强,|10002,|10007,|340,|"));
    }

    @Test
    public void giftsNeedTheMoneyAndALiveAnchor() {
        Dialog gifts = giftDialog(1000);
        ((ViewGroup) gifts.findViewById(R.id.rv_gift)).getChildAt(6).performClick();
        gifts.findViewById(R.id.tv_num).performClick();
        Host.pass(100);
        PopupWindow counts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) counts.getContentView().findViewById(R.id.rv_num)).getChildAt(1).performClick();
        gifts.findViewById(R.id.tv_send).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        anchor.call("sendGift", "67", 1, "", "10002", "10007", "", "", "10007", "", 0);
        assertNotNull(anchor.waitFor("sendGiftFail|1"));
        anchor.close();
        assertTrue(shows(room, R.id.rv_msg, "泰迪主播7离开了房间"));
        ((ViewGroup) gifts.findViewById(R.id.rv_gift)).getChildAt(0).performClick();
        gifts.findViewById(R.id.tv_send).performClick();
        assertEquals("主播不在直播，暂时不能送礼物", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerSendsARedPacketAndGrabsIt() {
        giftDialog(1000).findViewById(R.id.tv_hongbao).performClick();
        Host.pass(100);
        Dialog packet = ShadowDialog.getLatestDialog();
        ((TextView) packet.findViewById(R.id.et_count)).setText("2");
        ((TextView) packet.findViewById(R.id.et_total)).setText("30");
        ((TextView) packet.findViewById(R.id.et_msg)).setText("抢吧");
        tapDialog(R.id.tv_confirm);
        String uuid = anchor.waitFor("userInfoUpdate|HBF").replaceAll(".*\"uuid\":\"(\\w+)\".*", "$1");
        assertEquals(970, balance("10002"));
        ViewGroup packs = (ViewGroup) room.findViewById(R.id.redpackFL);
        assertTrue(Host.waitFor(() -> packs.getChildCount() == 1 && texts(packs).contains("抢吧"), 5000));
        packs.getChildAt(0).findViewById(R.id.tv_open).performClick();
        String taken = anchor.waitFor("userInfoUpdate|HBQ|路人阿强,|");
        long got = Long.parseLong(taken.split(",\\|")[1]);
        assertTrue(got >= 1 && got <= 29);
        assertEquals(970 + got, balance("10002"));
        assertTrue(Host.waitFor(() -> String.valueOf(970 + got).equals(App.getApp().getUserInfo().getBalance()), 5000));
        anchor.call("hongbao", "qiang", "10007", uuid, "", "", "");
        assertNotNull(anchor.waitFor("userInfoUpdate|HBQ|泰迪主播7,|" + (30 - got) + ",|10007"));
        anchor.call("hongbao", "qiang", "10007", uuid, "", "", "");
        assertNotNull(anchor.waitFor("infoAlert|您已经抢过这个红包了"));

        giftDialog(970 + got).findViewById(R.id.tv_hongbao).performClick();
        Host.pass(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.serviceLL).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_count)).setText("1");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_total)).setText("10");
        tapDialog(R.id.tv_confirm);
        ViewGroup service = (ViewGroup) room.findViewById(R.id.serviceredpackFL);
        assertTrue(Host.waitFor(() -> texts(service).contains("【全服红包】抢吧"), 5000));
        service.getChildAt(0).findViewById(R.id.tv_open).performClick();
        assertNotNull(anchor.waitFor("userInfoUpdate|HBQ|路人阿强,|10,|10002"));
    }
}
