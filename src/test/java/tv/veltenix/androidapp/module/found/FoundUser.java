package tv.veltenix.androidapp.module.found;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import tv.veltenix.androidapp.view.dialog.DynamicTagChooseDialog;

import static org.robolectric.Shadows.shadowOf;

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

    /** The view of that id on screen, where several hidden pages have one. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(Activity screen, int id) {
        return (T) shown(screen.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Opens the category wheel once the categories are in, and closes it on its first entry. */
    public static void chooseFirstTag(Activity publish) {
        if (!Host.waitFor(() -> {
            tap(publish, R.id.tv_tag);
            return dialog() instanceof DynamicTagChooseDialog && dialog().isShowing();
        }, 5000)) {
            throw new AssertionError("no categories to choose");
        }
        dialog().dismiss();
        Host.pass(50);
    }

    /**
     * Takes a photo with the device's camera from the publish screen's add cell: the camera
     * writes content where it is asked and answers RESULT_OK.
     */
    public static void takePhoto(Activity publish, RecyclerView photos, int addCell, String content) throws IOException {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        touch(photos, addCell);
        tap(dialog(), R.id.tv_camera);
        Host.answerPermission(publish, true);
        Intent camera;
        do {
            camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), content);
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /** Stands in for the device's picture store: one picture at sPath. */
    public static class MediaStoreStandIn extends ContentProvider {
        public static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        /** Scanning a file (the system does it for the camera's output) answers its address. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
