/*
 * Part of the host stand-in (stubs/host): the start command (mvn test -Pstart). It brings up
 * the backend stand-in, starts the app from its launcher intent, grants each permission asked,
 * follows every screen the app opens and, for each, prints its class and saves its picture under
 * target/screens/. With -Dstart.script=FILE it then acts as a user, one line a step:
 *   type <view id> <text> | tap <view id> | back | wait <ms> | grant | deny | shot <name> | code <mobile>
 * (code types the SMS code the backend stand-in last sent to that mobile into et_code.)
 */
package stubhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<Activity> mStack = new ArrayDeque<Activity>();
    private final Deque<Integer> mRequests = new ArrayDeque<Integer>();
    private int mShots;
    private int mToasts;

    @Test
    public void start() throws Exception {
        Host.server();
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

    private void show(Activity screen, int requestCode) throws Exception {
        mStack.push(screen);
        mRequests.push(requestCode);
    }

    private void shot(Activity screen, String name) throws Exception {
        System.out.println("SCREEN " + screen.getClass().getName() + " -> "
                + Host.screenshot(screen, (++mShots) + "-" + name));
    }
}
