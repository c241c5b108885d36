/*
 * Part of the host stand-in (stubs/host): the start command (mvn test -Pstart). It brings up
 * the backend stand-in, starts the app from its launcher intent, grants each permission asked,
 * follows every screen the app opens and, for each, prints its class and saves its picture under
 * target/screens/; it also brings up the chat server (stubs/chat/setup.sh) and runs the services the
 * app starts. With -Dstart.script=FILE it then acts as a user, one line a step:
 *   type <view id> <text> | tap <view id> | item <list id> <position> | back | wait <ms> | grant |
 *   deny | shot <name> | code <mobile>
 * (code types the SMS code the backend stand-in last sent to that mobile into et_code.)
 */
package stubhost;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<Activity> mStack = new ArrayDeque<Activity>();
    private final Deque<Integer> mRequests = new ArrayDeque<Integer>();
    private int mShots;
    private int mToasts;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();

    @Test
    public void start() throws Exception {
        Host.server();
        Process chat = new ProcessBuilder("bash", System.getProperty("stubs.dir", "stubs") + "/chat/setup.sh").inheritIO().start();
        if (chat.waitFor() != 0) {
            throw new IllegalStateException("chat server setup failed");
        }
        show(Host.launchApp(), -1);
        shot(mStack.peek(), mStack.peek().getClass().getSimpleName());
        settle();
        String script = System.getProperty("start.script", "");
        if (!script.isEmpty()) {
            for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    act(line.trim().split("\\s+", 3));
                    settle();
                }
            }
        }
    }

    private void act(String[] step) throws Exception {
        Activity top = mStack.peek();
        switch (step[0]) {
            case "type":
                ((TextView) find(step[1])).setText(step.length > 2 ? step[2] : "");
                break;
            case "code":
                ((TextView) find("et_code")).setText(Host.server().lastCode(step[1]));
                break;
            case "tap":
                find(step[1]).performClick();
                break;
            case "item":
                tapItem(find(step[1]), Integer.parseInt(step[2]));
                break;
            case "back":
                top.onBackPressed();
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

    /** Taps the row at that position of a list or grid, as a finger would. */
    private void tapItem(View list, int position) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            return;
        }
        View row = ((android.support.v7.widget.RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
        if (row.hasOnClickListeners()) {
            row.performClick();
            return;
        }
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view of that id name in the top dialog, else in the top screen. */
    private View find(String idName) {
        Activity top = mStack.peek();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top.getClass().getSimpleName());
        }
        return view;
    }

    /** Lets time pass and follows the screens: new ones opened, finished ones closed. */
    private void settle() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = mStack.peek();
            while (Host.answerPermission(top, true)) {
                Host.pass(100);
            }
            Host.pass(1500);
            Intent service;
            while ((service = shadowOf(top).getNextStartedService()) != null) {
                startService(service);
            }
            if (ShadowToast.shownToastCount() > mToasts) {
                mToasts = ShadowToast.shownToastCount();
                System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
            }
            for (Activity a : mStack) {
                ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
                while (next != null && next.intent.getComponent() == null) {
                    next = shadowOf(a).getNextStartedActivityForResult();
                }
                if (next != null) {
                    show(Host.launch(next.intent), next.requestCode);
                    changed = true;
                    break;
                }
            }
            while (mStack.size() > 1 && mStack.peek().isFinishing()) {
                Activity done = mStack.pop();
                int request = mRequests.pop();
                if (request >= 0) {
                    ShadowActivity shadow = shadowOf(done);
                    shadowOf(mStack.peek()).receiveResult(new Intent(mStack.peek(), done.getClass()),
                            shadow.getResultCode(), shadow.getResultIntent());
                }
                System.out.println("CLOSED " + done.getClass().getName());
                changed = true;
            }
            if (changed) {
                shot(mStack.peek(), mStack.peek().getClass().getSimpleName());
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

    private void show(Activity screen, int requestCode) throws Exception {
        mStack.push(screen);
        mRequests.push(requestCode);
    }

    private void shot(Activity screen, String name) throws Exception {
        System.out.println("SCREEN " + screen.getClass().getName() + " -> "
                + Host.screenshot(screen, (++mShots) + "-" + name));
    }
}
