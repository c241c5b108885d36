/*
 * Static helpers that write chat rows to the local tables and push a text stanza over the XMPP
 * connection held by App. send() stores the message and conversation first, returns the message at
 * once, then sends on a new thread, saves the outcome and calls the listener on the main thread.
 * The only shared state is the main-thread handler. markRead() touches only the tables, clearing
 * per-message flags before the conversation's counter.
 */
package tv.veltenix.androidapp.module.message;

import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.chat.ConversationTable;
import tv.veltenix.androidapp.db.chat.ConversationTableManager;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.db.chat.MessageTableManager;
import tv.veltenix.androidapp.entity.UserInfo;

/**
 * The sending side of private chat, shared by ChatActivity and ChatDialog: stores an outgoing
 * text in the message and conversation tables and sends it over the XMPP connection App keeps,
 * with the "userinfo" extension (avatar time, name) that XmppService reads on the other side;
 * and clears a conversation's unread count.
 */
public class ChatHelper {
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * posts them.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores and sends text to remoteid; the listener hears on the main thread once the message
     * has gone out or failed (isSuccess()).
     */
    public static MessageTable send(String remoteid, String remotename, String text, final Listener listener) {
        // Needs a logged-in user; id, name and avatar fields all come from it.
        UserInfo self = App.getApp().getUserInfo();
        ConversationTable conversation = ConversationTableManager.getInstance().findByRemoteAndSelf(remoteid, self.getUserid());
        final MessageTable message = new MessageTable();
        message.setRemoteid(remoteid);
        message.setRemotename(remotename);
        // An existing conversation's stored avatar is reused; otherwise one is built from the id
        // with an empty update time.
        message.setRemoteavatar(conversation != null ? conversation.getRemoteavatar() : NetConfig.getAvatar(remoteid, ""));
        message.setSelfid(self.getUserid());
        message.setSelfname(self.getNickName());
        message.setSelfavatar(NetConfig.getAvatar(self));
        message.setTime(CommonUtil.getCurrentMS());
        message.setType(0);
        message.setText(text);
        // Outgoing messages are stored as sent and already read; success is only set after the
        // send attempt.
        message.setIssend(true);
        message.setIsread(true);
        // Inserted before sending so the row has an id and shows even if the send fails; the
        // update after sending writes to this same row.
        MessageTableManager.getInstance().insertWithId(message);

        // A new conversation starts with zero unread and is inserted here, then filled and updated
        // below, so both cases share one update path.
        if (conversation == null) {
            conversation = new ConversationTable();
            conversation.setUnreadcount(0);
            ConversationTableManager.getInstance().insertWithId(conversation);
        }
        conversation.setRemoteid(remoteid);
        conversation.setRemotename(remotename);
        conversation.setRemoteavatar(message.getRemoteavatar());
        conversation.setSelfid(self.getUserid());
        // The conversation carries the newest message's time and text.
        conversation.setTime(message.getTime());
        conversation.setType(0);
        conversation.setText(text);
        ConversationTableManager.getInstance().update(conversation);

        // The recipient address is the remote id at the chat server, with message type chat.
        final Message stanza = new Message(remoteid + "@" + NetConfig.CHAT_SERVER, Message.Type.chat);
        stanza.setBody(text);
        DefaultExtensionElement userinfo = new DefaultExtensionElement("userinfo", "urn:xmpp:userinfo");
        // Null avatar time or nickname are sent as empty strings so both extension values are
        // always present.
        userinfo.setValue("avatar", self.getUpdate_avatar_time() == null ? "" : self.getUpdate_avatar_time());
        userinfo.setValue("name", self.getNickName() == null ? "" : self.getNickName());
        stanza.addExtension(userinfo);
        // A new thread per send keeps network I/O off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                XMPPTCPConnection connection = App.getApp().getXmppConnection();
                // Without a connection, or before authentication, sent stays false and the message
                // is stored as failed with no send attempt.
                if (connection != null && connection.isAuthenticated()) {
                    try {
                        connection.sendStanza(stanza);
                        sent = true;
                    } catch (SmackException.NotConnectedException e) {
                        LogDebug.e(e);
                    }
                }
                // The outcome is written to the same row inserted earlier.
                message.setSuccess(sent);
                MessageTableManager.getInstance().update(message);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // listener is used without a null check, so callers must pass one.
                        listener.onResult(message);
                    }
                });
            }
        }).start();
        // Returned before the send finishes; the same object later gets setSuccess, which the
        // caller sees on the listener callback.
        return message;
    }

    /**
     * Marks the messages from remoteid as read and zeroes the conversation's unread count.
     */
    public static void markRead(String remoteid) {
        String selfid = App.getApp().getUserInfo().getUserid();
        // Loads every stored message of the conversation; only unread ones are written back, one
        // update each.
        List<MessageTable> messages = MessageTableManager.getInstance().findByRemoteAndSelf(remoteid, selfid);
        if (messages != null) {
            for (MessageTable message : messages) {
                if (!message.isread()) {
                    message.setIsread(true);
                    MessageTableManager.getInstance().update(message);
                }
            }
        }
        ConversationTable conversation = ConversationTableManager.getInstance().findByRemoteAndSelf(remoteid, selfid);
        // Skips the write when the counter is already zero.
        if (conversation != null && conversation.getUnreadcount() != 0) {
            conversation.setUnreadcount(0);
            ConversationTableManager.getInstance().update(conversation);
        }
    }

    /**
     * An empty default, so callers override onResult only when they need it.
     */
    public static class Listener {
        public void onResult(MessageTable message) {
        }
    }
}
