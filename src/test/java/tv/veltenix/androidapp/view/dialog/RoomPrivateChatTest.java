package tv.veltenix.androidapp.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.db.chat.ConversationTableManager;
import tv.veltenix.androidapp.db.chat.MessageTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.message.ChatPeer;
import tv.veltenix.androidapp.module.message.XmppService;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J18: private chat inside a live room, with a second user on Smack. */
@RunWith(HostRunner.class)
public class RoomPrivateChatTest {
    private StubServer server;
    private ChatPeer peer;
    private ServiceController<XmppService> service;

    @BeforeClass
    public static void startChatServer() throws Exception {
        ChatPeer.startChatServer();
    }

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        MessageTableManager.getInstance().dropTable();
        ConversationTableManager.getInstance().dropTable();
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.close();
        }
        if (service != null) {
            service.destroy();
        }
    }

    private static View item(Dialog dialog, int list, int position) {
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) dialog.findViewById(list);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theRoomListsConversationsAndChatsPrivately() throws Exception {
        // signed in as the login screen leaves it (token and id), with the chat service running
        UserInfo user = new UserInfo();
        synchronized (server.state) {
            user.setToken(server.state.newToken(server.state.userById("10002")));
        }
        user.setUserid("10002");
        App.getApp().setUserInfo(user);
        service = Robolectric.buildService(XmppService.class).create();
        assertTrue(Host.waitFor(() -> App.getApp().getXmppConnection() != null, 10000));
        WatchLiveActivity room = (WatchLiveActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), WatchLiveActivity.class).putExtra("roomnumber", "10007"));
        assertTrue(Host.waitFor(room::isZhuboIn, 5000));

        peer = new ChatPeer(server, "10003");
        DefaultExtensionElement userinfo = new DefaultExtensionElement("userinfo", "urn:xmpp:userinfo");
        userinfo.setValue("name", "游戏达人");
        userinfo.setValue("avatar", "0");
        peer.send("10002", "一起连麦吗", userinfo);
        TextView badge = (TextView) room.findViewById(R.id.tv_unread);
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", badge.getText().toString());

        room.findViewById(R.id.iv_private).performClick();
        Dialog conversations = ShadowDialog.getLatestDialog();
        assertTrue(conversations instanceof ConversationDialog);
        Host.pass(100);
        View row = item(conversations, R.id.rv_conversation, 0);
        assertEquals("游戏达人", text(row, R.id.tv_name));
        assertEquals("一起连麦吗", text(row, R.id.tv_text));
        assertEquals("1", text(row, R.id.tv_unread));

        row.performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat instanceof ChatDialog);
        assertTrue(!conversations.isShowing() && chat.isShowing());
        Host.pass(100);
        assertEquals("游戏达人", text(chat.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("一起连麦吗", text(item(chat, R.id.rv_chat, 0), R.id.tv_text));
        assertTrue(Host.waitFor(() -> badge.getVisibility() != View.VISIBLE, 5000));

        ((TextView) chat.findViewById(R.id.et_content)).setText("好啊");
        chat.findViewById(R.id.tv_send).performClick();
        Message reply = peer.next();
        assertNotNull(reply);
        assertEquals("好啊", reply.getBody());

        peer.send("10002", "那我申请了", userinfo);
        assertTrue(Host.waitFor(() -> ((android.support.v7.widget.RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter().getItemCount() == 3, 10000));
        Host.pass(100);
        assertEquals("那我申请了", text(item(chat, R.id.rv_chat, 2), R.id.tv_text));
        assertEquals(0, ConversationTableManager.getInstance().findByRemoteAndSelf("10003", "10002").getUnreadcount());
        assertTrue(Host.waitFor(() -> badge.getVisibility() != View.VISIBLE, 5000));
    }
}
