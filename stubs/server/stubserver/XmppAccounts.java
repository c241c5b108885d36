// Part of the stand-in for the app's backend: the chat accounts. The app signs in to the chat
// server (prosody, set up by stubs/chat/setup.sh) with its user id and login token, so each token
// the backend issues becomes the password of that user's account there.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class XmppAccounts {
    /** The configuration setup.sh installs; its virtual host is HOST. */
    static final String CONFIG = "/tmp/veltenix-chat/prosody.cfg.lua";
    public static final String HOST = "localhost";

    /** Creates userid's account or sets its password to token; nothing while chat is not set up. */
    public static void register(String userid, String token) {
        if (!new File(CONFIG).exists()) {
            return;
        }
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", CONFIG, "register", userid, HOST, token)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(new File(CONFIG).getParent(), "prosodyctl.out")))
                    .start();
            if (!p.waitFor(10, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                System.err.println("XmppAccounts: prosodyctl register " + userid + " timed out");
            } else if (p.exitValue() != 0) {
                System.err.println("XmppAccounts: prosodyctl register " + userid + " failed (" + p.exitValue() + ")");
            }
        } catch (IOException e) {
            System.err.println("XmppAccounts: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
