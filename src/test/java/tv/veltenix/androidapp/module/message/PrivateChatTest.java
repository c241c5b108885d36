/*
 * Exercises private chat end to end. The app signs in through its login screens, the XmppService
 * it asks for is built by hand, and a second user on ChatPeer exchanges messages with it over the
 * chat server. Results are read from the badge on the main screen or room, the chat screen or
 * dialogs, the message and conversation tables, and Robolectric's notification manager. The chat
 * server is started once per class. Each test resets the backend and drops both chat tables first,
 * and tearDown closes the peer, destroys the service and removes the delay provider that one test
 * registers. Because delivery crosses real sockets, most checks poll with Host.waitFor.
 */
package tv.veltenix.androidapp.module.message;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import stubserver.XmppAccounts;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.chat.ConversationTableManager;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.db.chat.MessageTableManager;
import tv.veltenix.androidapp.module.login.PreLoginActivity;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.view.dialog.ChatDialog;
import tv.veltenix.androidapp.view.dialog.ConversationDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private chat, also inside a live room, over the chat server stand-in, with a second user on Smack. */
@RunWith(HostRunner.class)
public class PrivateChatTest {
    private StubServer server;
    private ChatPeer peer;
    private ServiceController<XmppService> service;

    @BeforeClass
    public static void startChatServer() throws Exception {
        // ChatPeer remembers whether it has started the server, so calling this again for later
        // classes does nothing.
        ChatPeer.startChatServer();
    }

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        // Dropping both tables keeps an earlier test's messages out of the list positions and
        // unread counts read here.
        MessageTableManager.getInstance().dropTable();
        ConversationTableManager.getInstance().dropTable();
    }

    @After
    public void tearDown() {
        // peer stays null in a test that makes none.
        if (peer != null) {
            peer.close();
        }
        if (service != null) {
            service.destroy();
        }
        // ProviderManager's providers are shared across Smack, so without this the delay provider
        // would keep parsing messages in later tests.
        ProviderManager.removeExtensionProvider("delay", "urn:xmpp:delay");
    }

    /** Signs 10002 in on the login screen; the main screen asks for the chat service. */
    private MainActivity signIn() {
        Activity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        preLogin.findViewById(R.id.login_iv_phone).performClick();
        Activity login = Host.follow(preLogin);
        ((TextView) login.findViewById(R.id.et_mobile)).setText("13800000002");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        // Sign-in depends on the server's reply, so it is polled for up to 5 s.
        assertTrue(Host.waitFor(() -> App.getApp().getUserInfo() != null, 5000));
        Host.pass(100);
        // Following preLogin gives the main screen it started after login.
        return (MainActivity) Host.follow(preLogin);
    }

    /** Runs the service the screen started (Robolectric creates no started service itself). */
    private void startChat(Activity main) {
        // The main screen's request was only recorded. create() then runs the service's onCreate
        // with that same intent.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(XmppService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(XmppService.class, start).create();
    }

    private static boolean online() {
        // A non-null connection in App marks the service as online. The 10 s allows for the login
        // over the network.
        return Host.waitFor(() -> App.getApp().getXmppConnection() != null, 10000);
    }

    private static DefaultExtensionElement userinfo(String name) {
        // Carries the sender's name and an avatar value of "0"; the app stores the name as the
        // remote name.
        DefaultExtensionElement element = new DefaultExtensionElement("userinfo", "urn:xmpp:userinfo");
        element.setValue("name", name);
        element.setValue("avatar", "0");
        return element;
    }

    private static DefaultExtensionElement fileinfo() {
        // type and time come back on the stored message as type 1 and interval 3, as checked
        // below.
        DefaultExtensionElement file = new DefaultExtensionElement("fileinfo", "urn:xmpp:fileinfo");
        file.setValue("filename", NetConfig.HOST + "static_data/uploaddata/chat/cat.png");
        file.setValue("type", "1");
        file.setValue("time", "3");
        return file;
    }

    /** Smack's extensions parse the delay a server stamps on an offline message into a type of their own. */
    private static final ExtensionElementProvider<ExtensionElement> DELAY = new ExtensionElementProvider<ExtensionElement>() {
        @Override
        public ExtensionElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            // The delay element the peer sends has no content, so one next() moves from its start
            // tag to its end tag, where the parse of an extension has to stop.
            parser.next();
            // The returned object is an anonymous type rather than a DefaultExtensionElement, so
            // the app meets an extension of a class of its own ahead of userinfo and fileinfo.
            return new ExtensionElement() {
                public String getNamespace() {
                    return "urn:xmpp:delay";
                }

                public String getElementName() {
                    return "delay";
                }

                public CharSequence toXML() {
                    return "<delay xmlns='urn:xmpp:delay'/>";
                }
            };
        }
    };

    private static View itemAt(Activity chat, int position) {
        return item(chat.getWindow().getDecorView(), R.id.rv_chat, position);
    }

    private static View item(View screen, int list, int position) {
        // Only rows already laid out have a holder, which is why the tests pause before reading
        // rows.
        return ((android.support.v7.widget.RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String textAt(Activity chat, int position) {
        return text(itemAt(chat, position), R.id.tv_text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Activity openChat(Activity from) {
        // Opens the chat with 10001 directly, with the extras userinfo and title.
        Intent intent = new Intent(from, ChatActivity.class).putExtra("userinfo", "10001").putExtra("title", "主播小美");
        return Host.launch(intent);
    }

    /**
     * The tap on a notification: its broadcast goes to the receivers the manifest declares for it
     * (the host registers no manifest receivers itself).
     */
    private static void tap(Notification notification) throws Exception {
        // The notification's pending intent is a broadcast, and its saved intent is what a tap
        // would send.
        Intent broadcast = shadowOf(notification.contentIntent).getSavedIntent();
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // Exactly one manifest receiver must match. It is created and called by hand with the
        // broadcast.
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(RuntimeEnvironment.getApplication(), broadcast);
    }

    @Test
    public void aMessageReachesTheBadgeAndTheChatAndTheReplyReachesTheSender() throws Exception {
        MainActivity main = signIn();
        startChat(main);
        main.findViewById(R.id.tv_personal).performClick();
        // Opening the personal tab loads the profile. Its nickname goes out in the reply's
        // userinfo, checked as 路人阿强 below.
        assertTrue(Host.waitFor(() -> App.getApp().getUserInfo().getNickName() != null, 5000));
        assertTrue(online());
        // The peer signs in as 10001 with a fresh token issued by the server.
        peer = new ChatPeer(server, "10001");
        peer.send("10002", "今晚开播吗", userinfo("主播小美"));

        TextView badge = (TextView) main.findViewById(R.id.tv_unread);
        // The badge is on the main screen. The 10 s covers the trip through the server.
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", badge.getText().toString());
        // The stored row keeps the body and takes its remote name from the userinfo extension.
        MessageTable stored = MessageTableManager.getInstance().findByRemoteAndSelf("10001", "10002").get(0);
        assertEquals("今晚开播吗", stored.getText());
        assertEquals("主播小美", stored.getRemotename());
        assertEquals(1, ConversationTableManager.getInstance().findByRemoteAndSelf("10001", "10002").getUnreadcount());

        Activity profile = Host.launch(new Intent(main, UserInfoDetailActivity.class).putExtra("userinfo", "10001"));
        // The pause lets the profile load before its chat button is tapped.
        Host.pass(500);
        profile.findViewById(R.id.tv_chat).performClick();
        Activity chat = Host.follow(profile);
        assertEquals(ChatActivity.class, chat.getClass());
        Host.pass(100);
        assertEquals("今晚开播吗", textAt(chat, 0));
        // Opening the chat hides the badge and sets the conversation's unread count back to 0.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, ConversationTableManager.getInstance().findByRemoteAndSelf("10001", "10002").getUnreadcount());

        ((TextView) chat.findViewById(R.id.et_content)).setText("开，八点见");
        chat.findViewById(R.id.tv_send).performClick();
        // next() waits up to 10 s and returns null on timeout, so the null check comes first.
        Message reply = peer.next();
        assertNotNull(reply);
        assertEquals("开，八点见", reply.getBody());
        // The part before @ is the sender's user id.
        assertEquals("10002", reply.getFrom().split("@")[0]);
        DefaultExtensionElement sender = reply.getExtension("userinfo", "urn:xmpp:userinfo");
        assertEquals("路人阿强", sender.getValue("name"));
        Host.pass(100);
        assertEquals("开，八点见", textAt(chat, 1));
        // tv_fail stays hidden when the send succeeded.
        assertEquals(View.GONE, itemAt(chat, 1).findViewById(R.id.tv_fail).getVisibility());
        // The conversation's text is now the last message sent.
        assertEquals("开，八点见", ConversationTableManager.getInstance().findByRemoteAndSelf("10001", "10002").getText());
    }

    @Test
    public void aFileMessageIsDownloadedAndShownAsAPicture() throws Exception {
        MainActivity main = signIn();
        startChat(main);
        assertTrue(online());
        peer = new ChatPeer(server, "10001");
        // A body with a fileinfo extension makes a picture message.
        peer.send("10002", "[图片]", userinfo("主播小美"), fileinfo());

        assertTrue(Host.waitFor(() -> !MessageTableManager.getInstance().findByRemoteAndSelf("10001", "10002").isEmpty(), 10000));
        MessageTable stored = MessageTableManager.getInstance().findByRemoteAndSelf("10001", "10002").get(0);
        assertEquals(1, stored.getType());
        assertEquals(3, stored.getInterval());
        // The file is saved under DIR.CHAT. Its bytes are polled for because the download finishes
        // later.
        assertTrue(stored.getFile().startsWith(DIR.CHAT));
        assertTrue(Host.waitFor(() -> new File(stored.getFile()).length() > 0, 5000));

        Activity chat = openChat(main);
        Host.pass(100);
        // The picture cell shows the image and hides the text view.
        assertEquals(View.VISIBLE, itemAt(chat, 0).findViewById(R.id.iv_file).getVisibility());
        assertEquals(View.GONE, itemAt(chat, 0).findViewById(R.id.tv_text).getVisibility());
    }

    @Test
    public void aFileMessageBehindAParsedExtensionIsStillAFile() throws Exception {
        // With this provider registered, Smack turns the delay element into DELAY's type. That
        // extension comes before userinfo and fileinfo in the message.
        ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", DELAY);
        MainActivity main = signIn();
        startChat(main);
        assertTrue(online());
        peer = new ChatPeer(server, "10001");
        peer.send("10002", "[图片]", new DefaultExtensionElement("delay", "urn:xmpp:delay"), userinfo("主播小美"), fileinfo());

        assertTrue(Host.waitFor(() -> !MessageTableManager.getInstance().findByRemoteAndSelf("10001", "10002").isEmpty(), 10000));
        MessageTable stored = MessageTableManager.getInstance().findByRemoteAndSelf("10001", "10002").get(0);
        assertEquals(1, stored.getType());
        // The name from userinfo still comes through behind the parsed extension.
        assertEquals("主播小美", stored.getRemotename());
        assertTrue(Host.waitFor(() -> new File(stored.getFile()).length() > 0, 5000));
    }

    @Test
    public void adminPushesBecomeNotificationsThatOpenTheRoomOrTheNews() throws Exception {
        MainActivity main = signIn();
        startChat(main);
        assertTrue(online());
        // The admin account is made on the chat server with XmppAccounts, and the peer signs in
        // with its password rather than a backend token.
        XmppAccounts.register("admin", "push");
        peer = new ChatPeer("admin", "push");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Draining the starts recorded during sign-in makes the next one read the start that comes
        // from the notification.
        while (app.getNextStartedActivity() != null) {
            // screens the sign-in opened
        }

        // Admin messages carry JSON. Type 1 with a roomnumber becomes a notice about a room going
        // live.
        peer.send("10002", "{\"title\":\"开播提醒\",\"content\":\"主播小美开播了\",\"type\":\"1\",\"roomnumber\":\"10001\"}");
        assertTrue(Host.waitFor(() -> shadowOf(notifications).size() == 1, 10000));
        // The notice is looked up by id 10001, the same value as its roomnumber.
        Notification live = shadowOf(notifications).getNotification(10001);
        assertEquals("主播小美开播了", shadowOf(live).getContentText());
        // The tap opens the room, with the roomnumber taken from the message.
        tap(live);
        Host.pass(100);
        Intent opened = app.getNextStartedActivity();
        assertEquals(WatchLiveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10001", opened.getStringExtra("roomnumber"));

        // Type 2 has no room number and becomes a news notice.
        peer.send("10002", "{\"title\":\"公告\",\"content\":\"新版本上线\",\"type\":\"2\"}");
        assertTrue(Host.waitFor(() -> shadowOf(notifications).size() == 2, 10000));
        // Two notifications exist now, so the news one is picked by its text.
        for (Notification news : shadowOf(notifications).getAllNotifications()) {
            if ("新版本上线".contentEquals(shadowOf(news).getContentText())) {
                tap(news);
            }
        }
        Host.pass(200);
        // The news notice opens the main screen on the found tab.
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.findViewById(R.id.tv_found).isSelected());
        // Admin pushes are not stored as conversations.
        assertNull(ConversationTableManager.getInstance().findByRemoteAndSelf("admin", "10002"));
    }

    @Test
    public void aSignInElsewhereLocksTheOldTokenOutAndSendingFails() throws Exception {
        MainActivity main = signIn();
        synchronized (server.state) {
            // Issuing a new token for 10002 after login leaves the app with an outdated one, as a
            // sign-in elsewhere would.
            server.state.newToken(server.state.userById("10002"));
        }
        startChat(main);
        Host.pass(2000);
        // Two seconds after the service starts, the app still has no connection.
        assertNull(App.getApp().getXmppConnection());

        Activity chat = openChat(main);
        ((TextView) chat.findViewById(R.id.et_content)).setText("在吗");
        chat.findViewById(R.id.tv_send).performClick();
        // The send fails at once with this toast, because the service has no connection.
        assertTrue(Host.waitFor(() -> "发送失败，聊天服务器未连接".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Host.pass(100);
        // The failed row shows tv_fail and is stored as not successful.
        assertEquals(View.VISIBLE, itemAt(chat, 0).findViewById(R.id.tv_fail).getVisibility());
        assertFalse(MessageTableManager.getInstance().findByRemoteAndSelf("10001", "10002").get(0).isSuccess());
    }

    /** Private chat inside a live room, its conversation list and chat dialogs. */
    @Test
    public void theRoomListsConversationsAndChatsPrivately() throws Exception {
        MainActivity main = signIn();
        startChat(main);
        assertTrue(online());
        // Room 10007 is opened for real with Host.launch, and the test waits for isZhuboIn before
        // chatting.
        WatchLiveActivity room = (WatchLiveActivity) Host.launch(new Intent(main, WatchLiveActivity.class).putExtra("roomnumber", "10007"));
        assertTrue(Host.waitFor(room::isZhuboIn, 5000));

        peer = new ChatPeer(server, "10003");
        peer.send("10002", "一起连麦吗", userinfo("游戏达人"));
        // The room has its own unread badge, separate from the main screen's.
        TextView badge = (TextView) room.findViewById(R.id.tv_unread);
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", badge.getText().toString());

        // iv_private opens the room's list of conversations as a dialog.
        room.findViewById(R.id.iv_private).performClick();
        Dialog conversations = ShadowDialog.getLatestDialog();
        assertTrue(conversations instanceof ConversationDialog);
        Host.pass(100);
        View row = item(conversations.getWindow().getDecorView(), R.id.rv_conversation, 0);
        assertEquals("游戏达人", text(row, R.id.tv_name));
        assertEquals("一起连麦吗", text(row, R.id.tv_text));
        assertEquals("1", text(row, R.id.tv_unread));

        // Tapping a row closes the list and opens a chat dialog for that conversation.
        row.performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat instanceof ChatDialog);
        assertTrue(!conversations.isShowing() && chat.isShowing());
        Host.pass(100);
        View chatView = chat.getWindow().getDecorView();
        assertEquals("游戏达人", text(chatView, R.id.tv_title));
        assertEquals("一起连麦吗", text(item(chatView, R.id.rv_chat, 0), R.id.tv_text));
        // Reading the conversation in the dialog clears the room's badge.
        assertTrue(Host.waitFor(() -> badge.getVisibility() != View.VISIBLE, 5000));

        ((TextView) chat.findViewById(R.id.et_content)).setText("好啊");
        chat.findViewById(R.id.tv_send).performClick();
        Message reply = peer.next();
        assertNotNull(reply);
        assertEquals("好啊", reply.getBody());

        peer.send("10002", "那我申请了", userinfo("游戏达人"));
        // Three rows are expected: received, sent, received. The third arrives over the network,
        // so the count is polled.
        assertTrue(Host.waitFor(() -> ((android.support.v7.widget.RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter().getItemCount() == 3, 10000));
        Host.pass(100);
        assertEquals("那我申请了", text(item(chatView, R.id.rv_chat, 2), R.id.tv_text));
        // The dialog is open while the message arrives, so the unread count stays 0 and the badge
        // stays hidden.
        assertEquals(0, ConversationTableManager.getInstance().findByRemoteAndSelf("10003", "10002").getUnreadcount());
        assertTrue(Host.waitFor(() -> badge.getVisibility() != View.VISIBLE, 5000));
    }
}
