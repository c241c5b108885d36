/*
 * Part of the host stand-in (stubs/host): the start command (mvn test -Pstart). It brings up
 * the backend and chat stand-ins, starts the app from its launcher intent, grants each permission
 * asked, runs the services the app starts and does the system's part for screens: the one beneath
 * a new screen is paused and stopped, a finishing one is destroyed wherever it sits and its result
 * goes to the screen that asked. Each screen reached is printed and saved under target/screens/.
 * With -Dstart.script=FILE it then acts as a user, one step a line (the README lists the steps):
 *   type | tap | item | ime | pull | date | camera | album | back | wait | grant | deny | shot | code
 */
package stubhost;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import okhttp3.OkHttpClient;
import tv.veltenix.androidapp.util.HttpUtils;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<Screen> mStack = new ArrayDeque<Screen>();
    private final Map<String, Screen> mPictureRequests = new HashMap<String, Screen>();
    private int mShots;
    private Activity mShown;
    private int mToasts;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();

    /** A screen on the stack (or the camera or gallery, without controller): who asked for it, with what. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity asker;
        final Intent request;

        Screen(ActivityController<? extends Activity> controller, Activity asker, Intent request) {
            this.controller = controller;
            this.asker = asker;
            this.request = request;
        }
    }

    @Test
    public void start() throws Exception {
        Host.server();
        Host.pictureStore();
        Host.gallery();
        Process chat = new ProcessBuilder("bash", System.getProperty("stubs.dir", "stubs") + "/chat/setup.sh").inheritIO().start();
        if (chat.waitFor() != 0) {
            throw new IllegalStateException("chat server setup failed");
        }
        List<String> steps = new ArrayList<String>();
        String script = System.getProperty("start.script", "");
        if (!script.isEmpty()) {
            for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    steps.add(line.trim());
                }
            }
        }
        steps.add("");
        show(Host.screen(Host.launcher()), null, null);
        shot(top(), top().getClass().getSimpleName());
        settle(steps.get(0));
        for (int i = 0; i + 1 < steps.size() && !mStack.isEmpty(); i++) {
            System.out.println("> " + steps.get(i));
            act(steps.get(i).split("\\s+", 3));
            settle(steps.get(i + 1));
        }
    }

    private void act(String[] step) throws Exception {
        Activity top = top();
        switch (step[0]) {
            case "type":
                ((TextView) find(step[1])).setText(step.length > 2 ? step[2] : "");
                break;
            case "code":
                ((TextView) find("et_code")).setText(Host.server().lastCode(step[1]));
                break;
            case "tap":
                View view = find(step[1]);
                if (view.isEnabled()) {
                    view.performClick();
                } else {
                    System.out.println("DISABLED " + step[1]);
                }
                break;
            case "item":
                View list = find(step[1]);
                tapItem(list instanceof AdapterView ? list : find(list, 0, RecyclerView.class), Integer.parseInt(step[2]));
                break;
            case "ime":
                TextView field = (TextView) find(step[1]);
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            case "pull":
                RecyclerView pulled = (RecyclerView) find(step[1]);
                pulled.scrollToPosition(step[2].equals("down") ? 0 : pulled.getAdapter().getItemCount() - 1);
                Host.pass(100);
                View pull = pulled;
                while (!(pull instanceof PullLayout)) {
                    pull = (View) pull.getParent();
                }
                float from = pull.getHeight() * (step[2].equals("down") ? 0.2f : 0.8f);
                drag(pull, pull.getWidth() / 2f, from, pull.getHeight() - from, 10);
                break;
            case "date":
                String[] day = step[2].split("\\s+");
                ((DatePicker) find(0, DatePicker.class, "date picker")).updateDate(Integer.parseInt(step[1]),
                        Integer.parseInt(day[0]) - 1, Integer.parseInt(day[1]));
                break;
            case "camera":
            case "album":
                Screen asked = mPictureRequests.remove(step[0]);
                if (asked == null) {
                    throw new IllegalStateException("no " + step[0] + " request pending");
                }
                Host.answerPicture(asked.asker, asked.request);
                break;
            case "back":
                if (showing().isEmpty()) {
                    top.onBackPressed();
                } else {
                    showing().get(0).onBackPressed();
                }
                break;
            case "wait":
                Host.pass(Long.parseLong(step[1]));
                break;
            case "grant":
            case "deny":
                Host.answerPermission(top, step[0].equals("grant"));
                break;
            case "shot":
                shot(top, step.length > 1 ? step[1] : "shot");
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }

    /** Taps the row at that position of a list or grid, scrolled into view, as a finger would. */
    private void tapItem(View list, int position) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            return;
        }
        ((RecyclerView) list).scrollToPosition(position);
        Host.pass(100);
        View row = ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
        if (row.hasOnClickListeners()) {
            row.performClick();
            return;
        }
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, row.getLeft() + row.getWidth() / 2f, y, y, 0);
    }

    /** A finger put on the view at x, fromY, moved in steps to toY and lifted. */
    private static void drag(View view, float x, float fromY, float toY, int moves) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / moves, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * moves + 50, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private View find(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view named " + idName + " (on " + top().getClass().getSimpleName() + ")");
        }
        return find(id, View.class, idName);
    }

    /**
     * The view of that id (any when 0) and type that lies on the screen, in the top screen's
     * dialogs showing, newest first, else in the top screen.
     */
    private View find(int id, Class<?> type, String name) {
        for (Dialog dialog : showing()) {
            View view = find(dialog.getWindow().getDecorView(), id, type);
            if (view != null) {
                return view;
            }
        }
        View view = find(top().getWindow().getDecorView(), id, type);
        if (view == null) {
            throw new IllegalArgumentException("no " + name + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    /** The top screen's dialogs showing, newest first. */
    private List<Dialog> showing() {
        List<Dialog> showing = Host.dialogs(top());
        Collections.reverse(showing);
        return showing;
    }

    /** Asks a match for its rectangle on screen, as scrolling to it does, and takes it if it then lies there. */
    private static View find(View view, int id, Class<?> type) {
        if ((id == 0 || view.getId() == id) && type.isInstance(view) && view.isShown()) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            if (view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lets time pass, drawing the screen each frame as the device does (a pager's scroll runs on in
     * drawing), until the app's requests are answered and follows the screens: new ones opened,
     * finished ones closed. Grants the permissions asked unless the next step answers.
     */
    private void settle(String next) throws Exception {
        boolean grant = !next.matches("(grant|deny)\\b.*");
        OkHttpClient http = ReflectionHelpers.getField(HttpUtils.getInstance(), "mClient");
        boolean changed = true;
        while (changed && !mStack.isEmpty()) {
            changed = false;
            Activity top = top();
            while (grant && Host.answerPermission(top, true)) {
                Host.pass(100);
            }
            for (int frame = 0; frame < 30; frame++) {
                Host.pass(50);
                Host.draw(top);
            }
            while (http.dispatcher().runningCallsCount() > 0) {
                Host.pass(100);
            }
            Intent service;
            while ((service = shadowOf(top).getNextStartedService()) != null) {
                startService(service);
            }
            if (ShadowToast.shownToastCount() > mToasts) {
                mToasts = ShadowToast.shownToastCount();
                System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
            }
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(top).getNextStartedActivityForResult()) != null && started.intent.getComponent() == null) {
                String action = started.intent.getAction();
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || Intent.ACTION_PICK.equals(action)) {
                    mPictureRequests.put(Intent.ACTION_PICK.equals(action) ? "album" : "camera", new Screen(null, top, started.intent));
                }
            }
            if (started != null) {
                show(Host.screen(started.intent), started.requestCode >= 0 ? top : null, started.intent);
                changed = true;
            }
            for (Screen screen : mStack) {
                if (screen.controller.get().isFinishing()) {
                    close(screen);
                    changed = true;
                    break;
                }
            }
            if (!mStack.isEmpty() && top() != mShown) {
                shot(top(), top().getClass().getSimpleName());
            }
        }
    }

    /** Creates the service the first time, then hands it each start, as the system does. */
    private void startService(Intent intent) throws Exception {
        ServiceController<? extends Service> service = mServices.get(intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
            mServices.put(intent.getComponent().getClassName(), service);
            System.out.println("SERVICE " + intent.getComponent().getClassName());
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Shows the new screen over the top one, which is paused and then stopped. */
    private void show(ActivityController<? extends Activity> screen, Activity asker, Intent request) {
        Screen below = mStack.peek();
        if (below != null) {
            below.controller.pause();
        }
        mStack.push(new Screen(screen.setup(), asker, request));
        if (below != null) {
            below.controller.stop();
        }
    }

    /**
     * Closes a finishing screen: paused and stopped if on top (the screen beneath coming back in
     * between), then destroyed; its result goes to the screen that asked for it.
     */
    private void close(Screen done) {
        boolean onTop = mStack.peek() == done;
        mStack.remove(done);
        Screen back = onTop && !mStack.isEmpty() && !top().isFinishing() ? mStack.peek() : null;
        if (onTop) {
            done.controller.pause();
        }
        if (back != null) {
            back.controller.restart();
        }
        if (done.asker != null && !done.asker.isDestroyed()) {
            ShadowActivity shadow = shadowOf(done.controller.get());
            shadowOf(done.asker).receiveResult(done.request, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (back != null) {
            back.controller.resume();
        }
        if (onTop) {
            done.controller.stop();
        }
        done.controller.destroy();
        System.out.println("CLOSED " + done.controller.get().getClass().getName());
    }

    private Activity top() {
        return mStack.peek().controller.get();
    }

    private void shot(Activity screen, String name) throws Exception {
        mShown = screen;
        System.out.println("SCREEN " + screen.getClass().getName() + " -> "
                + Host.screenshot(screen, (++mShots) + "-" + name));
    }
}
