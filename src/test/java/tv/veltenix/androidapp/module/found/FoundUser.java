package tv.veltenix.androidapp.module.found;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;
import stubserver.State;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.main.MainActivity;

/** What the Found tab's tests do as a user: sign in, open the tab, tap, read, pull and drag lists. */
public final class FoundUser {
    private FoundUser() {
    }

    /** Signs the user in as the login screen leaves it. */
    public static void signIn(StubServer server, String id) {
        UserInfo user = new UserInfo();
        synchronized (server.state) {
            State.User u = server.state.userById(id);
            user.setToken(server.state.newToken(u));
            user.setNickName(u.nickname);
            user.setUpdate_avatar_time(u.update_avatar_time);
            user.setBalance(String.valueOf(u.balance));
            user.setVip_util(u.vip_util);
        }
        user.setUserid(id);
        App.getApp().setUserInfo(user);
    }

    /** The main screen with the Found tab open. */
    public static Activity found() {
        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(main, R.id.tv_found);
        Host.pass(100);
        return main;
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Host.pass(50);
    }

    public static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Host.pass(50);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static boolean toastSays(String text) {
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The server's rows of table whose field equals value. */
    public static List<Map<String, Object>> stored(StubServer server, String table, String field, String value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (server.state) {
            for (Map<String, Object> row : server.state.table(table)) {
                if (value.equals(State.text(row.get(field)))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the list shows n rows, and lays them out. */
    public static boolean rows(RecyclerView list, int n) {
        boolean shown = Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n, 5000);
        Host.pass(100);
        return shown;
    }

    /** The row at position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on the row, as the list's item listener hears it. */
    public static void touch(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.pass(100);
    }

    /** A finger pull on the pull layout: down refreshes, up (at the list's end) loads more. */
    public static void pull(View pullView, boolean down) {
        float from = down ? pullView.getHeight() * 0.2f : pullView.getHeight() * 0.8f;
        float to = down ? pullView.getHeight() * 0.9f : pullView.getHeight() * 0.1f;
        long t = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 100, to, 0));
        Host.pass(100);
    }
}
