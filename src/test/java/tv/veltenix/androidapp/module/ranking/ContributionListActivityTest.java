package tv.veltenix.androidapp.module.ranking;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.module.room.RoomPeer;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.signIn;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.text;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.texts;
import static tv.veltenix.androidapp.module.room.WatchLiveActivityTest.watch;

/** J19: the anchor's contributors, opened from the room. */
@RunWith(HostRunner.class)
public class ContributionListActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
    }

    @Test
    public void roomOpensTheAnchorsContributorsByDayMonthAndTotal() {
        RoomPeer big = new RoomPeer(server, "10004", "10001");
        RoomPeer small = new RoomPeer(server, "10005", "10001");
        signIn(server, "10002");
        WatchLiveActivity room = watch("10001");
        assertNotNull(big.waitFor("welcome|路人阿强"));
        small.call("sendGift", "1", 10, "", "10001", "10001", "", "", "10005", "", 0);
        big.call("sendGift", "4", 5, "", "10001", "10001", "", "", "10004", "", 0);
        assertNotNull(small.waitFor("sendGiftResult|SGG10001,|4.png"));
        big.close();
        small.close();

        room.findViewById(R.id.totalpointLL).performClick();
        Activity list = Host.follow(room);
        assertEquals(ContributionListActivity.class, list.getClass());
        ViewGroup users = (ViewGroup) list.findViewById(R.id.rv_users);
        assertTrue(Host.waitFor(() -> text(list, R.id.tv_nick).equals("主播小美") && users.getChildCount() == 2, 5000));
        String today = texts(users);
        assertTrue(today, today.indexOf("布偶主播4") < today.indexOf("橘猫主播5") && today.contains("50") && today.contains("10"));
        list.findViewById(R.id.tv_total).performClick();
        Host.pass(500);
        assertTrue(list.findViewById(R.id.tv_total).isSelected() && texts(users).contains("布偶主播4") && texts(users).contains("橘猫主播5"));
    }
}
