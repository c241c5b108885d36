package tv.veltenix.androidapp.module.live;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.live.attention.AttentionFragment;
import tv.veltenix.androidapp.module.live.hot.HotFragment;
import tv.veltenix.androidapp.module.live.news.NewFragment;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.personal.verify.IdentityActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J10: the hot, new and followed pages of the live tab. */
@RunWith(HostRunner.class)
public class LiveListsTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
    }

    /** Signs the user in (a token of the stand-in) and opens the main screen on the live tab. */
    private <T extends Fragment> T openPage(String userId, Class<T> page) {
        UserInfo user = new UserInfo();
        user.setUserid(userId);
        synchronized (server.state) {
            user.setToken(server.state.newToken(server.state.userById(userId)));
        }
        App.getApp().setUserInfo(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment live : main.getSupportFragmentManager().getFragments()) {
            if (live instanceof LiveFragment) {
                for (Fragment f : live.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(f)) {
                        return page.cast(f);
                    }
                }
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static RecyclerView list(Fragment page, int id, int count) {
        RecyclerView list = page.getView().findViewById(id);
        assertTrue("list of " + count, Host.waitFor(() -> list.getAdapter().getItemCount() == count, 5000));
        Host.pass(200);
        return list;
    }

    private static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** The screen the main screen was asked to open last (not opened). */
    private Intent opened() {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next != null);
        return next;
    }

    public static void drag(View pull, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, toY, 0));
    }

    public static void tapItem(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void hotPageShowsAdsTopAndHotGroupsPerTagAndOpensRoomsProfilesAndAds() {
        HotFragment hot = openPage("10002", HotFragment.class);
        // First tag 金牌主播 (87): its top anchor 15 (ended), then its 8 rooms, each group after a placeholder.
        RecyclerView lives = list(hot, R.id.rv_livelist, 1 + 1 + 1 + 8);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View top = cell(lives, 1);
        assertEquals("博美主播15", text(top, R.id.tv_nick));
        assertEquals("浏览量", text(top, R.id.tv_kan));
        top.performClick();
        assertEquals(UserInfoDetailActivity.class.getName(), opened().getComponent().getClassName());
        View live = cell(lives, 3);
        assertEquals("在线人数", text(live, R.id.tv_kan));
        live.performClick();
        Intent room = opened();
        assertEquals(WatchLiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("萌宠主播40", text(live, R.id.tv_nick));
        assertEquals("10040", room.getStringExtra("roomnumber"));

        RecyclerView ads = hot.getView().findViewById(R.id.cb_adv);
        assertEquals(2, ads.getAdapter().getItemCount());
        cell(ads, 0).performClick();
        Intent page = opened();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新春萌宠大赛", page.getStringExtra("title"));
        assertEquals("http://www.live-portal.example/page/ad-newyear.html", page.getStringExtra("url"));
        cell(ads, 1).performClick();
        assertEquals(IdentityActivity.class.getName(), opened().getComponent().getClassName());

        // Tag 名猫 (157): top anchors 1 and 36, its 9 rooms, and its own ad beside the common ones.
        tapItem((RecyclerView) hot.getView().findViewById(R.id.rv_tags), 1);
        list(hot, R.id.rv_livelist, 1 + 2 + 1 + 9);
        assertEquals("主播小美", text(cell(lives, 1), R.id.tv_nick));
        assertEquals(3, ads.getAdapter().getItemCount());
    }

    @Test
    public void newPageListsLiveRoomsNewestFirstAndLoadsTheNextPage() {
        NewFragment news = openPage("10002", NewFragment.class);
        main.findViewById(R.id.newRL).performClick();
        RecyclerView lives = list(news, R.id.rv_contents, 15);
        assertEquals("柯基主播43", text(cell(lives, 0), R.id.tv_nick));
        cell(lives, 14);
        drag(news.getView().findViewById(R.id.pullView), 400, 50);
        // 29 rooms are live: the second page holds the other 14.
        list(news, R.id.rv_contents, 29);
        View last = cell(lives, 28);
        assertEquals("主播小美", text(last, R.id.tv_nick));
        last.performClick();
        assertEquals("10001", opened().getStringExtra("roomnumber"));
    }

    @Test
    public void followedPageListsTheFollowedAnchorsRoomsLiveFirstAndRefreshes() {
        AttentionFragment follow = openPage("10002", AttentionFragment.class);
        main.findViewById(R.id.focusRL).performClick();
        RecyclerView lives = list(follow, R.id.rv_livelist, 5);
        String[] order = {"橘猫主播5", "布偶主播4", "主播小美", "哈士奇主播6", "游戏达人"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], text(cell(lives, i), R.id.tv_nick));
        }
        View ended = cell(lives, 4);
        ended.performClick();
        assertEquals("10003", opened().getStringExtra("userinfo"));

        synchronized (server.state) {
            server.state.userById("10002").follows.add("10007");
        }
        cell(lives, 0);
        drag(follow.getView().findViewById(R.id.pullView), 50, 400);
        list(follow, R.id.rv_livelist, 6);
        assertEquals("泰迪主播7", text(cell(lives, 0), R.id.tv_nick));
    }

    @Test
    public void hotListPagesBy16WithPullUpPullDownAndBackToTop() {
        synchronized (server.state) {
            // 20 more (ended) rooms for tag 87, of anchors from the other tags.
            for (int id = 10001, added = 0; added < 20; id++) {
                if (id % 5 != 0) {
                    Map<String, Object> room = new LinkedHashMap<>();
                    room.put("anchor", String.valueOf(id));
                    room.put("tagid", "87");
                    room.put("live", false);
                    room.put("endtime", 1765990000);
                    room.put("viewhistory", added++);
                    server.state.table("rooms").add(room);
                }
            }
        }
        HotFragment hot = openPage("10002", HotFragment.class);
        // 28 rooms: a first page of 16 after the top group, then the other 12.
        RecyclerView lives = list(hot, R.id.rv_livelist, 2 + 1 + 16);
        cell(lives, 18);
        drag(hot.getView().findViewById(R.id.pullView), 400, 50);
        list(hot, R.id.rv_livelist, 2 + 1 + 28);
        View topButton = hot.getView().findViewById(R.id.iv_top);
        cell(lives, 30);
        assertEquals(View.VISIBLE, topButton.getVisibility());
        topButton.performClick();
        Host.pass(200);
        assertEquals(View.INVISIBLE, topButton.getVisibility());
        assertEquals(0, ((GridLayoutManager) lives.getLayoutManager()).findFirstVisibleItemPosition());

        drag(hot.getView().findViewById(R.id.pullView), 50, 400);
        list(hot, R.id.rv_livelist, 2 + 1 + 16);
    }

    @Test
    public void liveCardsCountTheViewersInTheRelayRoom() throws Exception {
        String token;
        synchronized (server.state) {
            token = server.state.newToken(server.state.userById("10003"));
        }
        URI relay = URI.create(System.getProperty("tv.veltenix.room"));
        try (Socket viewer = new Socket(relay.getHost(), relay.getPort())) {
            Writer out = new OutputStreamWriter(viewer.getOutputStream(), StandardCharsets.UTF_8);
            out.write("{\"connect\":\"" + relay + "10005\",\"args\":[\"游戏达人\",\"" + token + "\",\"10003\",\"10003\"]}\n");
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(viewer.getInputStream(), StandardCharsets.UTF_8)).readLine();
            assertTrue(answer, answer.contains("Connect.Success"));
            HotFragment hot = openPage("10002", HotFragment.class);
            // The room with a viewer leads the hot group of tag 87.
            View first = cell(list(hot, R.id.rv_livelist, 11), 3);
            assertEquals("橘猫主播5", text(first, R.id.tv_nick));
            assertEquals("1", text(first, R.id.tv_viewer));
        }
    }

    @Test
    public void hotProgressEndsWhenThereAreNoTags() {
        synchronized (server.state) {
            server.state.table("tags").clear();
        }
        HotFragment hot = openPage("10002", HotFragment.class);
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals(0, ((RecyclerView) hot.getView().findViewById(R.id.rv_livelist)).getAdapter().getItemCount());
    }
}
