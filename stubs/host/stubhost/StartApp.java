/*
 * Part of the host stand-in (stubs/host): the start command (mvn test -Pstart). It brings up
 * the backend stand-in, starts the app from its launcher intent, grants each permission asked,
 * follows every screen the app opens and, for each, prints its class and saves its picture under
 * target/screens/.
 */
package stubhost;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.server();
        Activity screen = Host.launchApp();
        int n = 0;
        while (screen != null) {
            while (Host.answerPermission(screen, true)) {
                Host.pass(100);
            }
            Host.pass(2000);
            String name = (++n) + "-" + screen.getClass().getSimpleName();
            System.out.println("SCREEN " + screen.getClass().getName() + " -> " + Host.screenshot(screen, name));
            screen = Host.follow(screen);
        }
    }
}
