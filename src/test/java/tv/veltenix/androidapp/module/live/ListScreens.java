package tv.veltenix.androidapp.module.live;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubhost.Host;
import stubserver.StubServer;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;

import static org.junit.Assert.assertTrue;

/** What the list tests do as a user: sign in, wait for lists, read and tap cells, pull. */
public final class ListScreens {
    /**
     * Signs in as after a start: the level table as the launcher stores it from config?, a
     * stand-in token and the VIP end the Me tab stores. Returns the token.
     */
    public static String signIn(StubServer server, String userId) {
        UserInfo user = new UserInfo();
        user.setUserid(userId);
        LevelTableManager.getInstance().dropTable();
        synchronized (server.state) {
            for (Map<String, String> level : server.state.levels) {
                LevelTable row = new LevelTable();
                row.setRankid(level.get("id"));
                row.setImg(level.get("img"));
                row.setLevel(level.get("level"));
                LevelTableManager.getInstance().insert(row);
            }
            user.setToken(server.state.newToken(server.state.userById(userId)));
            user.setVip_util(server.state.userById(userId).vip_util);
        }
        App.getApp().setUserInfo(user);
        return user.getToken();
    }

    /** The fragment of that type the manager holds (the shown one when several). */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        T found = null;
        // the support library answers null until a fragment is added
        for (Fragment f : manager.getFragments() == null ? java.util.Collections.<Fragment>emptyList() : manager.getFragments()) {
            if (type.isInstance(f) && (found == null || f.isVisible())) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /** The list once it holds count items. */
    public static RecyclerView list(View list, int count) {
        RecyclerView recycler = (RecyclerView) list;
        assertTrue("list of " + count, Host.waitFor(() -> recycler.getAdapter().getItemCount() == count, 5000));
        Host.pass(200);
        return recycler;
    }

    /** The item view at position, scrolled into view. */
    public static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger drag on the view from fromY to toY (pull down: from < to). */
    public static void drag(View pull, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** A tap on the item at position (for lists that report item clicks themselves). */
    public static void tapItem(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The stand-in's JSON answer to a GET of the API path (with its query). */
    public static JsonObject get(String pathAndQuery) throws Exception {
        URL url = new URL(System.getProperty("tv.veltenix.host") + "v2/" + pathAndQuery);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** Adds a row, given as JSON like the seeds, to a table of the stand-in. */
    public static void addRow(StubServer server, String table, String json) {
        synchronized (server.state) {
            server.state.table(table).add(new Gson().<Map<String, Object>>fromJson(json, Map.class));
        }
    }
}
