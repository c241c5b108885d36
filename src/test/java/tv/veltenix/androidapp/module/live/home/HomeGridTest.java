package tv.veltenix.androidapp.module.live.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.found.dynamic.DynamicListActivity;
import tv.veltenix.androidapp.module.live.LiveListsTest;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.module.setting.AboutActivity;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the home grid and the tag browser it opens. */
@RunWith(HostRunner.class)
public class HomeGridTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        UserInfo user = new UserInfo();
        user.setUserid("10002");
        synchronized (server.state) {
            user.setToken(server.state.newToken(server.state.userById("10002")));
            // the level table as the launcher stores it from config?
            LevelTableManager.getInstance().dropTable();
            for (Map<String, String> level : server.state.levels) {
                LevelTable row = new LevelTable();
                row.setRankid(level.get("id"));
                row.setImg(level.get("img"));
                row.setLevel(level.get("level"));
                LevelTableManager.getInstance().insert(row);
            }
        }
        App.getApp().setUserInfo(user);
    }

    /** The grid of the shown tag's fragment, once it holds count rooms. */
    private static RecyclerView shownGrid(Activity home, int count) {
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(Host.waitFor(() -> {
            for (Fragment f : ((HomeActivity) home).getSupportFragmentManager().getFragments()) {
                if (f instanceof TagContentFragment && f.isVisible()) {
                    grid[0] = f.getView().findViewById(R.id.rv_contents);
                    return grid[0].getAdapter().getItemCount() == count;
                }
            }
            return false;
        }, 5000));
        Host.pass(200);
        return grid[0];
    }

    private static View cell(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        Host.pass(100);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridCellsOpenTheirScreensAndTheTagBrowserShowsEachTagsRooms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home).performClick();
        GridView grid = (GridView) main.findViewById(R.id.index_gv);
        Class<?>[] targets = {HomeActivity.class, DynamicListActivity.class, AboutActivity.class, WebViewActivity.class};
        int[] cells = {0, 2, 11, 3};
        Intent home = null;
        for (int i = 0; i < cells.length; i++) {
            grid.performItemClick(grid.getChildAt(cells[i]), cells[i], cells[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            home = i == 0 ? next : home;
            if (i == 3) {
                assertEquals("VR", next.getStringExtra("title"));
                assertEquals("http://www.live-portal.example/page/VR.html", next.getStringExtra("url"));
            }
        }

        Activity browser = Host.launch(home);
        RecyclerView tags = browser.findViewById(R.id.rv_tags);
        assertTrue(Host.waitFor(() -> tags.getAdapter().getItemCount() == 5, 5000));
        // 金牌主播 (87) first: 8 rooms, live ones first.
        RecyclerView rooms = shownGrid(browser, 8);
        assertEquals("萌宠主播40", ((TextView) cell(rooms, 0).findViewById(R.id.tv_nick)).getText().toString());
        Host.pass(200);
        LiveListsTest.tapItem(tags, 1);
        rooms = shownGrid(browser, 9);
        cell(rooms, 0).performClick();
        Intent room = shadowOf(browser).getNextStartedActivity();
        assertEquals(WatchLiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("10041", room.getStringExtra("roomnumber"));
    }

    @Test
    public void levelBadgeFollowsTheAnchorOnRefreshedCells() {
        // Tag 87's anchors (10005, 10010, ... 10040) without a level first, so every cell hides its badge.
        synchronized (server.state) {
            for (int id = 10005; id <= 10040; id += 5) {
                server.state.userById(String.valueOf(id)).rank_id = "99";
            }
        }
        Activity browser = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rooms = shownGrid(browser, 8);
        assertEquals(View.INVISIBLE, cell(rooms, 0).findViewById(R.id.levelRL).getVisibility());

        synchronized (server.state) {
            for (int id = 10005; id <= 10040; id += 5) {
                server.state.userById(String.valueOf(id)).rank_id = "3";
            }
        }
        LiveListsTest.drag((View) rooms.getParent(), 50, 400);
        Host.pass(1000);
        for (int i = 0; i < 8; i++) {
            View again = cell(rooms, i);
            assertEquals(View.VISIBLE, again.findViewById(R.id.levelRL).getVisibility());
            assertEquals("3", ((TextView) again.findViewById(R.id.tv_level)).getText().toString());
        }
    }
}
