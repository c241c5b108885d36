package tv.veltenix.androidapp.module.room;

import com.smaxe.uv.client.NetConnection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubhost.Host;
import stubserver.StubServer;

/**
 * The other side of a room in a test: a user joined to the room relay through the app's RTMP
 * client, keeping every call the relay makes on it as "name|arg|arg...".
 */
public class RoomPeer {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final NetConnection mConnection = new NetConnection();

    public RoomPeer(StubServer server, String userid, String room) {
        String token;
        synchronized (server.state) {
            token = server.state.newToken(server.state.userById(userid));
        }
        mConnection.client(this);
        mConnection.connect(System.getProperty("tv.veltenix.room") + room, "", token, "", userid);
        Host.waitFor(mConnection::connected, 5000);
    }

    /** Calls the relay as BaseConnectActivity does. */
    public void call(String name, Object... args) {
        mConnection.call(name, null, args);
    }

    public void close() {
        mConnection.close();
    }

    /** Waits until a call starting with the text came, and returns it (null if none came). */
    public String waitFor(String start) {
        final String[] found = new String[1];
        Host.waitFor(() -> {
            for (String c : calls) {
                if (c.startsWith(start)) {
                    found[0] = c;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    private void add(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object a : args) {
            call.append('|').append(a);
        }
        calls.add(call.toString());
    }

    public void welcome(String name, String result, String online) {
        add("welcome", name, result, online);
    }

    public void bye(String userid, String usernumber, String online) {
        add("bye", userid, usernumber, online);
    }

    public void getMessage(String from, String to, String content, Object font) {
        add("getMessage", from, content);
    }

    public void sendGiftResult(String message) {
        add("sendGiftResult", message);
    }

    public void userInfoUpdate(String cmd, String info) {
        add("userInfoUpdate", cmd, info);
    }

    public void kickbackResult(String cmd) {
        add("kickbackResult", cmd);
    }

    public void announce(String message) {
        add("announce", message);
    }

    public void infoAlert(String text) {
        add("infoAlert", text);
    }

    public void sendGiftFail(String code) {
        add("sendGiftFail", code);
    }

    public void kickOut() {
        add("kickOut");
    }

    public void switchChat() {
        add("switchChat");
    }
}
