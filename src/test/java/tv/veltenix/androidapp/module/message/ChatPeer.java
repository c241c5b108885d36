package tv.veltenix.androidapp.module.message;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.veltenix.androidapp.config.NetConfig;

/**
 * The other side of a private chat in the tests: a second user signed in to the chat server
 * stand-in with Smack, with the token the backend stand-in issued. startChatServer brings the
 * server up (stubs/chat/setup.sh: installs prosody when missing, starts it).
 */
public class ChatPeer {
    private static boolean sStarted;

    public final String userid;
    private final XMPPTCPConnection conn;
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    public static synchronized void startChatServer() throws Exception {
        if (sStarted) {
            return;
        }
        File script = new File(System.getProperty("stubs.dir", "stubs"), "chat/setup.sh");
        Process p = new ProcessBuilder("bash", script.getAbsolutePath()).inheritIO().start();
        if (!p.waitFor(10, TimeUnit.MINUTES) || p.exitValue() != 0) {
            throw new IllegalStateException("stubs/chat/setup.sh failed");
        }
        sStarted = true;
    }

    /** Signs in as the backend's user userid with a token the backend issues. */
    public ChatPeer(StubServer server, String userid) throws Exception {
        this(userid, token(server, userid));
    }

    private static String token(StubServer server, String userid) {
        synchronized (server.state) {
            return server.state.newToken(server.state.userById(userid));
        }
    }

    /** Signs in with an account of the chat server (made by XmppAccounts). */
    public ChatPeer(String userid, String password) throws Exception {
        this.userid = userid;
        conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(userid, password)
                .setHost(NetConfig.CHAT_SERVER)
                .setServiceName(NetConfig.CHAT_SERVER)
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .build());
        conn.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                Message message = (Message) stanza;
                if (message.getBody() != null) {
                    received.add(message);
                }
            }
        }, new StanzaTypeFilter(Message.class));
        conn.connect();
        conn.login();
    }

    /** Sends a chat message to the user with id to. */
    public void send(String to, String body, ExtensionElement... extensions) throws Exception {
        Message message = new Message(to + "@" + NetConfig.CHAT_SERVER, Message.Type.chat);
        message.setBody(body);
        for (ExtensionElement extension : extensions) {
            message.addExtension(extension);
        }
        conn.sendStanza(message);
    }

    /** The next message that reaches this user, or null after 10 s. */
    public Message next() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    public void close() {
        conn.disconnect();
    }
}
