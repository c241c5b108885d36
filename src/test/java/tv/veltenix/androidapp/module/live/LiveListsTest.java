/*
 * Drives the live tab's hot, new and followed pages, the home grid and the tag browser under
 * Robolectric against a stub backend, and checks what the lists show and which screens their taps
 * start. Each test starts from a freshly reset server with 10002 signed in, then builds
 * MainActivity through openPage or directly and reads lists and cells with the ListScreens
 * helpers. Some tests first edit server state (extra rooms, ranks, follows, cleared tags), so that
 * the app's next load or refresh shows the change. The opened helper reads a start recorded on
 * main, so it must come after the tap it checks.
 */
package tv.veltenix.androidapp.module.live;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.module.found.dynamic.DynamicListActivity;
import tv.veltenix.androidapp.module.live.home.HomeActivity;
import tv.veltenix.androidapp.module.live.home.TagContentFragment;
import tv.veltenix.androidapp.module.live.attention.AttentionFragment;
import tv.veltenix.androidapp.module.live.hot.HotFragment;
import tv.veltenix.androidapp.module.live.news.NewFragment;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.personal.verify.IdentityActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.module.setting.AboutActivity;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.live.ListScreens.*;

/** The hot, new and followed pages of the live tab, the home grid and its tag browser. */
@RunWith(HostRunner.class)
public class LiveListsTest {
    /**
     * The backend shared through Host. It is reset in setUp so every test sees the same seed data.
     */
    private StubServer server;
    /**
     * Set by openPage or by the home-grid test. The opened helper reads the activity starts
     * recorded on it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Signing 10002 in before any screen is built makes the pages load as that user. The relay
        // test switches to 10003 and then back.
        server = Host.server();
        server.reset();
        signIn(server, "10002");
    }

    /** The main screen on the live tab, and that page of it. */
    private <T extends Fragment> T openPage(Class<T> page) {
        // setup() runs the activity through create, start and resume, so LiveFragment and its
        // pages are attached before they are looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page is a child of LiveFragment, so it must be found in that fragment's child
        // manager, not in the activity's.
        LiveFragment live = fragment(main.getSupportFragmentManager(), LiveFragment.class);
        return fragment(live.getChildFragmentManager(), page);
    }

    /** The screen the main screen was asked to open last (not opened here). */
    private Intent opened(Class<?> screen) {
        // This takes a start that Robolectric only recorded, so the target screen never actually
        // runs in these tests.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Comparing class names makes the failure show both names when a tap started some other
        // screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void hotPageShowsAdsTopAndHotGroupsPerTagAndOpensRoomsProfilesAndAds() {
        HotFragment hot = openPage(HotFragment.class);
        // First tag 金牌主播 (87): its top anchor 15 (ended), then its 8 rooms, each group after a placeholder.
        RecyclerView lives = list(hot.getView().findViewById(R.id.rv_livelist), 1 + 1 + 1 + 8);
        // Once the rows are in, the loading dialog the hot page showed must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Position 1 is the top anchor's cell, after the placeholder at 0. Its counter reads 浏览量
        // because that anchor's room has ended.
        View top = cell(lives, 1);
        assertEquals("博美主播15", text(top, R.id.tv_nick));
        assertEquals("浏览量", text(top, R.id.tv_kan));
        top.performClick();
        // A top-anchor cell opens the anchor's profile with the user id, not a room.
        assertEquals("10015", opened(UserInfoDetailActivity.class).getStringExtra("userinfo"));
        // Position 3 is the first of the 8 rooms, after the second placeholder at 2. A live room's
        // counter is labelled 在线人数.
        View live = cell(lives, 3);
        assertEquals("萌宠主播40 在线人数", text(live, R.id.tv_nick) + " " + text(live, R.id.tv_kan));
        live.performClick();
        // A room cell opens the live room and passes the anchor's id as roomnumber.
        assertEquals("10040", opened(WatchLiveActivity.class).getStringExtra("roomnumber"));

        // Tag 87 shows only the two common ads in the carousel.
        RecyclerView ads = list(hot.getView().findViewById(R.id.cb_adv), 2);
        cell(ads, 0).performClick();
        Intent page = opened(WebViewActivity.class);
        // The expected URL is the tv.veltenix.host property plus the ad's page path, so it follows
        // whatever host the run is configured with.
        assertEquals("新春萌宠大赛 " + System.getProperty("tv.veltenix.host") + "page/ad-newyear.html", page.getStringExtra("title") + " " + page.getStringExtra("url"));
        cell(ads, 1).performClick();
        // The second ad opens identity verification rather than a web page.
        opened(IdentityActivity.class);

        // Tag 名猫 (157): top anchors 1 and 36, its 9 rooms, and its own ad beside the common ones.
        tapItem((RecyclerView) hot.getView().findViewById(R.id.rv_tags), 1);
        // Switching tags reloads the list: placeholder, two top anchors, placeholder and 9 rooms,
        // which makes 13 cells.
        list(lives, 1 + 2 + 1 + 9);
        assertEquals("主播小美", text(cell(lives, 1), R.id.tv_nick));
        // The carousel grows to three because tag 157 has an ad of its own.
        list(ads, 3);
    }

    @Test
    public void newPageListsLiveRoomsNewestFirstAndLoadsTheNextPage() {
        NewFragment news = openPage(NewFragment.class);
        // Selecting the page's tab on the main screen shows it before its list is read.
        main.findViewById(R.id.newRL).performClick();
        // The first page holds 15 rooms, newest first.
        RecyclerView lives = list(news.getView().findViewById(R.id.rv_contents), 15);
        assertEquals("柯基主播43", text(cell(lives, 0), R.id.tv_nick));
        // Bringing cell 14 into view leaves the list at its bottom. There, an upward drag (y 400
        // to 50) asks for the next page.
        cell(lives, 14);
        drag(news.getView().findViewById(R.id.pullView), 400, 50);
        // 29 rooms are live: the second page holds the other 14, down to the oldest.
        View last = cell(list(lives, 29), 28);
        assertEquals("主播小美", text(last, R.id.tv_nick));
        last.performClick();
        // The oldest room belongs to 10001 and opens with that id.
        assertEquals("10001", opened(WatchLiveActivity.class).getStringExtra("roomnumber"));
    }

    @Test
    public void followedPageListsTheFollowedAnchorsRoomsLiveFirstAndRefreshes() {
        AttentionFragment follow = openPage(AttentionFragment.class);
        main.findViewById(R.id.focusRL).performClick();
        // There are five followed anchors, and the order below puts the live rooms ahead of the
        // ended ones.
        RecyclerView lives = list(follow.getView().findViewById(R.id.rv_livelist), 5);
        String[] order = {"橘猫主播5", "布偶主播4", "主播小美", "哈士奇主播6", "游戏达人"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], text(cell(lives, i), R.id.tv_nick));
        }
        // The fifth cell is 10003's, and tapping it opens that profile rather than a room.
        cell(lives, 4).performClick();
        assertEquals("10003", opened(UserInfoDetailActivity.class).getStringExtra("userinfo"));

        // Holding the lock on server.state keeps this edit from interleaving with any other code
        // that synchronizes on the same object.
        synchronized (server.state) {
            server.state.userById("10002").follows.add("10007");
        }
        // The test scrolls back to the top first, so that the downward drag (y 50 to 400) is a
        // pull-down refresh. That refresh brings in the newly followed 10007 as a sixth cell.
        cell(lives, 0);
        drag(follow.getView().findViewById(R.id.pullView), 50, 400);
        assertEquals("泰迪主播7", text(cell(list(lives, 6), 0), R.id.tv_nick));
    }

    @Test
    public void hotListPagesBy16WithPullUpPullDownAndBackToTop() {
        // 20 more (ended) rooms for tag 87, of anchors from the other tags.
        for (int id = 10001, added = 0; added < 20; id++) {
            // Ids divisible by 5 are tag 87's own anchors (see rankTag87) and are skipped. So the
            // 20 rooms go to 10001 through 10024, leaving out 10005, 10010, 10015 and 10020.
            if (id % 5 != 0) {
                // added++ runs only when a row is added, so the rooms get the distinct viewhistory
                // values 0 to 19.
                addRow(server, "rooms", "{anchor:'" + id + "',tagid:'87',live:false,endtime:1765990000,viewhistory:" + added++ + "}");
            }
        }
        HotFragment hot = openPage(HotFragment.class);
        View pull = hot.getView().findViewById(R.id.pullView);
        // 28 rooms: a first page of 16 after the top group, then the other 12.
        RecyclerView lives = list(hot.getView().findViewById(R.id.rv_livelist), 2 + 1 + 16);
        // Cell 18 is the last one, so showing it leaves the list at its end for the pull-up.
        cell(lives, 18);
        drag(pull, 400, 50);
        // After the pull-up all 28 rooms are in: 2 + 1 + 28 = 31 cells, and 30 is the last index.
        cell(list(lives, 2 + 1 + 28), 30);
        View topButton = hot.getView().findViewById(R.id.iv_top);
        // The back-to-top button is visible only while the list is scrolled down.
        assertEquals(View.VISIBLE, topButton.getVisibility());
        topButton.performClick();
        // The pause lets the scroll and the button's hiding run before they are checked.
        Host.pass(200);
        assertEquals(View.INVISIBLE, topButton.getVisibility());
        assertEquals(0, ((GridLayoutManager) lives.getLayoutManager()).findFirstVisibleItemPosition());
        // A pull-down refresh drops the list back to the first page of 16.
        drag(pull, 50, 400);
        list(lives, 2 + 1 + 16);
    }

    @Test
    public void liveCardsCountTheViewersInTheRelayRoom() throws Exception {
        URI relay = URI.create(System.getProperty("tv.veltenix.room"));
        // A raw socket joins the room as a viewer. try-with-resources keeps it open through the
        // assertions, so the count stays at 1.
        try (Socket viewer = new Socket(relay.getHost(), relay.getPort())) {
            // 10003 joins room 10005 as the app's room connection does.
            String hello = "{\"connect\":\"" + relay + "10005\",\"args\":[\"\",\"" + signIn(server, "10003") + "\",\"10003\",\"10003\"]}\n";
            viewer.getOutputStream().write(hello.getBytes(StandardCharsets.UTF_8));
            // Waiting for the relay's Connect.Success reply makes sure the viewer is counted
            // before the page loads.
            assertTrue(new BufferedReader(new InputStreamReader(viewer.getInputStream(), StandardCharsets.UTF_8)).readLine().contains("Connect.Success"));
            // The signIn above switched the app to 10003, so 10002 is signed in again before the
            // page is built.
            signIn(server, "10002");
            HotFragment hot = openPage(HotFragment.class);
            // The room with a viewer leads the hot group of tag 87.
            View first = cell(list(hot.getView().findViewById(R.id.rv_livelist), 11), 3);
            // tv_viewer shows the relay's live count, which is 1 for the socket above.
            assertEquals("橘猫主播5 1", text(first, R.id.tv_nick) + " " + text(first, R.id.tv_viewer));
        }
    }

    @Test
    public void hotProgressEndsWhenThereAreNoTags() {
        // With the tags table empty, the hot page has nothing to list. The test only checks that
        // its progress dialog still closes.
        server.state.table("tags").clear();
        openPage(HotFragment.class);
        // waitFor polls for up to 5000 ms, so a dialog left open fails the test instead of hanging
        // it.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    /** The grid of the tag browser's shown tag, once it holds count rooms. */
    private static RecyclerView shownGrid(Activity home, int count) {
        FragmentManager fragments = ((HomeActivity) home).getSupportFragmentManager();
        // The pause gives the browser time to add its tag fragment before the polling starts.
        Host.pass(200);
        assertTrue(Host.waitFor(() -> fragment(fragments, TagContentFragment.class) != null, 5000));
        // The fragment is looked up again after the wait, and its grid must reach count rooms.
        return list(fragment(fragments, TagContentFragment.class).getView().findViewById(R.id.rv_contents), count);
    }

    @Test
    public void homeGridCellsOpenTheirScreensAndTheTagBrowserShowsEachTagsRooms() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tv_home switches to the home tab, where index_gv is the grid of entries.
        main.findViewById(R.id.tv_home).performClick();
        GridView grid = (GridView) main.findViewById(R.id.index_gv);
        Class<?>[] targets = {HomeActivity.class, DynamicListActivity.class, AboutActivity.class, WebViewActivity.class};
        // These grid positions pair by index with targets: 0 opens the tag browser, 2 the dynamic
        // list, 11 About and 3 a web page.
        int[] cells = {0, 2, 11, 3};
        Intent[] opened = new Intent[4];
        for (int i = 0; i < cells.length; i++) {
            // performItemClick needs the child view, its position and an id. The position is
            // passed again as the id.
            grid.performItemClick(grid.getChildAt(cells[i]), cells[i], cells[i]);
            opened[i] = opened(targets[i]);
        }
        // The VR page is under the tv.veltenix.portal property, not the ad host.
        assertEquals("VR " + System.getProperty("tv.veltenix.portal") + "page/VR.html", opened[3].getStringExtra("title") + " " + opened[3].getStringExtra("url"));

        // Unlike the recorded starts above, Host.launch really runs the tag browser from the
        // intent, so its lists load.
        Activity browser = Host.launch(opened[0]);
        RecyclerView tags = list(browser.findViewById(R.id.rv_tags), 5);
        // 金牌主播 (87) first with its 8 rooms, live ones first; then 名猫 (157) with 9.
        assertEquals("萌宠主播40", text(cell(shownGrid(browser, 8), 0), R.id.tv_nick));
        // Selecting the second tag replaces the shown fragment, and shownGrid waits for that
        // again.
        tapItem(tags, 1);
        cell(shownGrid(browser, 9), 0).performClick();
        // The first room of tag 157 belongs to 10041. The start is read from the browser's own
        // recorded starts, not main's.
        assertEquals("10041", shadowOf(browser).getNextStartedActivity().getStringExtra("roomnumber"));
    }

    /** Gives the anchors of tag 87's rooms (10005, 10010, ... 10040) that rank. */
    private void rankTag87(String rank) {
        // Steps of 5 from 10005 to 10040 cover 8 anchors, one for each of tag 87's rooms.
        for (int id = 10005; id <= 10040; id += 5) {
            // The rank is written straight into the server's user record, so the next room request
            // reports it.
            server.state.userById(String.valueOf(id)).rank_id = rank;
        }
    }

    @Test
    public void tagGridLevelBadgeFollowsTheAnchorOnRefreshedCells() {
        rankTag87("99");
        RecyclerView rooms = shownGrid(Robolectric.buildActivity(HomeActivity.class).setup().get(), 8);
        // With rank 99 on every anchor, the first cell's level badge is hidden.
        assertEquals(View.INVISIBLE, cell(rooms, 0).findViewById(R.id.levelRL).getVisibility());
        rankTag87("3");
        // The grid's parent is the pull view. Dragging it downward refreshes the cells after the
        // re-rank to 3.
        drag((View) rooms.getParent(), 50, 400);
        // A full second lets the refresh finish and rebind every cell before the 8 are checked.
        Host.pass(1000);
        for (int i = 0; i < 8; i++) {
            assertEquals(View.VISIBLE, cell(rooms, i).findViewById(R.id.levelRL).getVisibility());
            assertEquals("3", text(cell(rooms, i), R.id.tv_level));
        }
    }
}
