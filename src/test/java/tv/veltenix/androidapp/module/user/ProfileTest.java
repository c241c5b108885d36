/*
 * Tests the fan and follow lists and the user profile page, and holds static helpers that other
 * tests reuse: signing in, waiting for a toast, reading a text view, reading list rows and opening
 * a profile. Each test starts from a reset stub server, an empty level table and user 10002 signed
 * in. Screen loads are asynchronous, so helpers poll with Host.waitFor for up to 5000 ms and then
 * let Host.pass run pending work. Server state is read under its lock and copied out where the
 * caller needs it afterwards.
 */
package tv.veltenix.androidapp.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.State;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.live.ListScreens;
import tv.veltenix.androidapp.module.message.ChatActivity;
import tv.veltenix.androidapp.module.ranking.ContributionListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fans and follows, and the profile page. */
@RunWith(HostRunner.class)
public class ProfileTest {
    /**
     * Shared stub server from Host, fetched again in every setUp.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        LevelTableManager.getInstance().dropTable(); // as installed: no level rows left by other tests
        signIn("10002");
    }

    /**
     * Asks the stub server, under its lock, for a new token for the given user, then installs a
     * UserInfo holding only that token and id as the app's current user.
     */
    public static void signIn(String id) {
        StubServer server = Host.server();
        UserInfo info = new UserInfo();
        synchronized (server.state) {
            info.setToken(server.state.newToken(server.state.userById(id)));
        }
        info.setUserid(id);
        App.getApp().setUserInfo(info);
    }

    /**
     * Passes at once if the latest toast already has this text; on timeout it returns false
     * instead of throwing, so callers wrap it in assertTrue.
     */
    public static boolean toastSays(String text) {
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The nicknames of the rows rv_users shows, once the list has count rows. */
    public static List<String> rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.rv_users);
        // The failure message is built before the wait, so it reports the item count seen at the
        // start, not at timeout.
        assertTrue("rows: " + list.getAdapter().getItemCount(), Host.waitFor(() -> list.getAdapter().getItemCount() == count, 5000));
        // Lets the list lay out its children after the adapter change; the nicknames come only
        // from attached children, not from the adapter.
        Host.pass(100);
        List<String> nicks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            nicks.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_nick)).getText().toString());
        }
        return nicks;
    }

    public static Activity profile(String id) {
        // The profile screen takes the user id as a string extra named userinfo.
        Intent intent = new Intent(App.getApp(), UserInfoDetailActivity.class).putExtra("userinfo", id);
        Activity screen = Robolectric.buildActivity(UserInfoDetailActivity.class, intent).setup().get();
        // A non-empty nickname marks the profile as loaded.
        assertTrue(Host.waitFor(() -> text(screen, R.id.tv_nick).length() > 0, 5000));
        return screen;
    }

    /**
     * Copies the follow list under the lock so the caller can inspect it without holding the lock.
     */
    private List<String> follows(String id) {
        synchronized (server.state) {
            return new ArrayList<>(server.state.userById(id).follows);
        }
    }

    @Test
    public void fansAndFollowsListTheUsersAndOpenTheirProfiles() {
        // Type 1 opens the follow list; without the extra (the fans screen below) the screen lists
        // fans.
        Activity follows = Robolectric.buildActivity(FanFavListActivity.class,
                new Intent(App.getApp(), FanFavListActivity.class).putExtra("type", 1)).setup().get();
        assertEquals("关注的人", text(follows, R.id.tv_title));
        // 10002 follows five users; the first row is 10006's and the last belongs to the user who
        // is also the only fan.
        List<String> nicks = rows(follows, 5);
        assertEquals("哈士奇主播6", nicks.get(0));
        assertEquals("主播小美", nicks.get(4));

        ((RecyclerView) follows.findViewById(R.id.rv_users)).getChildAt(0).performClick();
        // Tapping a row opens that user's profile with their id in userinfo.
        Intent opened = shadowOf(follows).getNextStartedActivity();
        assertEquals(UserInfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10006", opened.getStringExtra("userinfo"));

        Activity fans = Robolectric.buildActivity(FanFavListActivity.class).setup().get();
        assertEquals("我的粉丝", text(fans, R.id.tv_title));
        assertEquals("[主播小美]", rows(fans, 1).toString());
    }

    @Test
    public void followsPageByFifteenAndLoadMoreAtTheBottom() {
        // Makes 10002 follow every other user, skipping ones already followed so no id is added
        // twice, so the list runs past one page.
        synchronized (server.state) {
            State.User me = server.state.userById("10002");
            for (State.User u : server.state.users) {
                if (!u.id.equals("10002") && !me.follows.contains(u.id)) {
                    me.follows.add(u.id);
                }
            }
        }
        Activity follows = Robolectric.buildActivity(FanFavListActivity.class,
                new Intent(App.getApp(), FanFavListActivity.class).putExtra("type", 1)).setup().get();
        // The first page holds 15 rows.
        rows(follows, 15);
        RecyclerView list = follows.findViewById(R.id.rv_users);
        // Scrolls to the last row so the drag below lands at the bottom of the list.
        list.scrollToPosition(14);
        Host.pass(200);
        View pull = follows.findViewById(R.id.pullView);
        long t = 0;
        // Drags upward on pullView: down at y 400, then 15 moves from 380 to 100 in 20 px steps,
        // 16 ms apart, then up at 100, which should load the next page.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, t += 16, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 100, 100, 0));
        // The second page is appended, for 30 rows in all.
        rows(follows, 30);
    }

    @Test
    public void profileFollowsReportsBlocksAndOpensChatAndContributions() {
        // 10007 starts unfollowed with no fans.
        Activity profile = profile("10007");
        assertEquals("关注", text(profile, R.id.tv_follow));
        assertEquals("0", text(profile, R.id.tv_fannum));

        // Following shows the success toast, flips the button to the followed label, raises the
        // fan count to 1 and adds 10007 to 10002's follows on the server.
        profile.findViewById(R.id.tv_follow).performClick();
        assertTrue(toastSays("关注成功"));
        assertTrue(Host.waitFor(() -> text(profile, R.id.tv_follow).equals("已关注"), 5000));
        assertEquals("1", text(profile, R.id.tv_fannum));
        assertTrue(follows("10002").contains("10007"));

        // A second tap unfollows, and the server list loses 10007 again.
        profile.findViewById(R.id.tv_follow).performClick();
        assertTrue(toastSays("取消关注成功"));
        assertTrue(Host.waitFor(() -> text(profile, R.id.tv_follow).equals("关注"), 5000));
        assertFalse(follows("10002").contains("10007"));

        // Reporting from the more dialog writes exactly one reports row naming the reported user
        // and the reporter.
        profile.findViewById(R.id.iv_more).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.tv_report).performClick();
        assertTrue(toastSays("举报成功"));
        synchronized (server.state) {
            assertEquals(1, server.state.table("reports").size());
            assertEquals("10007", server.state.table("reports").get(0).get("user"));
            assertEquals("10002", server.state.table("reports").get(0).get("from"));
        }

        // The chat intent carries the user id and uses the shown nickname as its title.
        profile.findViewById(R.id.tv_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10007", chat.getStringExtra("userinfo"));
        assertEquals(text(profile, R.id.tv_nick), chat.getStringExtra("title"));

        // The contribution list opens for the same user id.
        profile.findViewById(R.id.contributionLL).performClick();
        Intent contribution = shadowOf(profile).getNextStartedActivity();
        assertEquals(ContributionListActivity.class.getName(), contribution.getComponent().getClassName());
        assertEquals("10007", contribution.getStringExtra("userinfo"));
    }

    @Test
    public void ownProfileRefusesFollowReportBlockAndChat() {
        // Each refusal toast is checked right after the click with no wait; no activity may start
        // and the server keeps no report, blacklist entry or self-follow.
        Activity profile = profile("10002");
        profile.findViewById(R.id.tv_follow).performClick();
        assertEquals("您不能关注自己", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        assertEquals("您不能举报自己", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_lahei).performClick();
        assertEquals("您不能拉黑自己", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.tv_chat).performClick();
        assertEquals("您不能给自己发私信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());
        synchronized (server.state) {
            assertTrue(server.state.table("reports").isEmpty());
            assertTrue(server.state.userById("10002").blacklist.isEmpty());
            assertFalse(server.state.userById("10002").follows.contains("10002"));
        }
    }

    @Test
    public void profileOfAMissingUserSaysSoAndIgnoresFollow() {
        // Id 99999 is not a user on the stub server.
        Activity profile = Robolectric.buildActivity(UserInfoDetailActivity.class,
                new Intent(App.getApp(), UserInfoDetailActivity.class).putExtra("userinfo", "99999")).setup().get();
        assertTrue(toastSays("用户不存在"));
        // After 300 ms the latest toast is still the missing-user one, so the follow tap has shown
        // nothing new.
        profile.findViewById(R.id.tv_follow).performClick();
        Host.pass(300);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileReusedForAnotherUserListsTheirPostsAfresh() {
        // Adds 12 posts by 10006 with ids 90 to 101 so that their list runs past the 15 rows of
        // the first page.
        for (int i = 0; i < 12; i++) {
            ListScreens.addRow(server, "posts", "{id:'" + (90 + i) + "',kind:1,user:'10006',cateid:'1',content:'萨摩耶" + i
                    + "',created_at:1765000000,view_num:0,ishot:'0',price:'100',imgs:['static_data/showcover/10006.jpg']}");
        }
        ActivityController<UserInfoDetailActivity> controller = Robolectric.buildActivity(UserInfoDetailActivity.class,
                new Intent(App.getApp(), UserInfoDetailActivity.class).putExtra("userinfo", "10006")).setup();
        // list waits for 15 rows in rv_dynamic.
        RecyclerView posts = ListScreens.list(controller.get().findViewById(R.id.rv_dynamic), 15);
        posts.scrollToPosition(14);
        Host.pass(200);
        View pull = controller.get().findViewById(R.id.pullView);
        // Drags from 80% to 20% of pullView's height to load the next page of 10006's posts.
        ListScreens.drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.2f);
        Host.pass(1000);
        // newIntent reuses the same activity for 10003; the same RecyclerView must then hold only
        // 10003's two posts, not rows left from 10006.
        controller.newIntent(new Intent(App.getApp(), UserInfoDetailActivity.class).putExtra("userinfo", "10003"));
        ListScreens.list(posts, 2);
    }
}
