/*
 * Keeps an XMPP session open for the signed-in user and turns incoming messages into status-bar
 * notifications, database rows and EventBus events. onCreate builds a TCP connection that requires
 * TLS from the user's id, token and nickname, then connects and logs in on a background thread and
 * hands the logged-in connection to App, while the chat and reconnection managers are attached at
 * once. Each chat opened by the remote side gets the message listener, which routes on the
 * sender's local part: admin and pubsub senders become notifications when push is on, any other
 * sender becomes a stored chat message and an updated conversation. onDestroy sets a flag shared
 * with the login thread, disconnects, and detaches the listener and auto reconnection.
 */
package tv.veltenix.androidapp.module.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.chat.ConversationTable;
import tv.veltenix.androidapp.db.chat.ConversationTableManager;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.db.chat.MessageTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.entity.chat.FileXML;
import tv.veltenix.androidapp.entity.chat.UserInfoXML;
import tv.veltenix.androidapp.entity.event.CalculationUnreadEvent;
import tv.veltenix.androidapp.entity.event.FileReceiveEvent;
import tv.veltenix.androidapp.entity.event.XmppEvent;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.util.HttpUtils;

public class XmppService extends Service {

    /**
     * Log tag for the connection listener and for the sender id logged in the message listener.
     */
    private static final String TAG = "XMPPConnection";
    /**
     * Kept so onDestroy can turn automatic reconnection off; set in connectXmpp and nulled in
     * onDestroy.
     */
    private ReconnectionManager mReconnectionManager;
    /**
     * Kept so onDestroy can remove the chat listener; set in connectXmpp and nulled in onDestroy.
     */
    private ChatManager mChatManager;
    /**
     * Built once per onCreate, then shared by the login thread, the managers and onDestroy.
     */
    private XMPPTCPConnection conn;
    /**
     * Written on the main thread by onDestroy and read by the login thread after login, so
     * volatile makes the write visible there; without it the thread could hand a destroyed
     * service's connection to App.
     */
    private volatile boolean mDestroyed;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectXmpp();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps Service's default restart behaviour; no intent data is read, since all setup
        // happens in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    private void connectXmpp() {
        // 创建xmpp连接
        final UserInfo userInfo = App.getApp().getUserInfo();
        // userInfo is dereferenced directly, so a signed-in user is required here. Host and
        // service name are both the chat server, 5222 is the standard XMPP client port, and the
        // nickname becomes the login resource.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(userInfo.getUserid(), userInfo.getToken())
                .setHost(NetConfig.CHAT_SERVER)
                .setServiceName(NetConfig.CHAT_SERVER)
                .setResource(userInfo.getNickName())
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCompressionEnabled(false)
                .build();
        conn = new XMPPTCPConnection(config);
        // This listener only logs; reopening a dropped connection is left to the
        // ReconnectionManager enabled below.
        conn.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                LogDebug.d(TAG, "connected");
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                LogDebug.d(TAG, "authenticated");
            }

            @Override
            public void connectionClosed() {
                LogDebug.d(TAG, "connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                LogDebug.d(TAG, "connectionClosedOnError");
            }

            @Override
            public void reconnectionSuccessful() {
                LogDebug.d(TAG, "reconnectionSuccessful");
            }

            @Override
            public void reconnectingIn(int seconds) {
                LogDebug.d(TAG, "reconnectingIn");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                LogDebug.d(TAG, "reconnectionFailed");
            }
        });

        // 创建一个异步任务去执行登录聊天服务器操作。
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // connect and login block on the network, so they run off the main thread,
                    // where Android refuses network calls.
                    conn.connect();
                    conn.login();
                    if (mDestroyed) {
                        // 服务已销毁，关闭连接
                        conn.disconnect();
                        return;
                    }
                    // 连接登录成功
                    App.getApp().initXmpp(conn);

                } catch (SmackException e) {
                    // On any of these failures the connection is only logged and never passed to
                    // App.
                    LogDebug.e(e);
                } catch (IOException e) {
                    LogDebug.e(e);
                } catch (XMPPException e) {
                    LogDebug.e(e);
                }
            }
        }).start();

        // 聊天管理器
        mChatManager = ChatManager.getInstanceFor(conn);
        // 添加一个聊天创建监听
        mChatManager.addChatListener(mChatManagerListener);
        // 重连管理器
        mReconnectionManager = ReconnectionManager.getInstanceFor(conn);
        // Runs right after the thread starts, so both managers attach before connect has finished;
        // they are per-connection instances obtained from Smack. With reconnection on, a
        // connection closed on error is reopened later.
        mReconnectionManager.enableAutomaticReconnection();
    }

    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            // 为聊天添加消息监听
            if (!createdLocally) {
                // Chats created locally get no message listener here.
                chat.addMessageListener(mChatMessageListener);
            }
        }
    };

    // 消息处理
    private ChatMessageListener mChatMessageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            // Sender id is the text before the first "@": "12345@chat/phone" gives "12345", and an
            // address with no "@" is taken whole.
            String userid = message.getFrom().split("@")[0];
            LogDebug.d(TAG, userid);
            // admin and pubsub are matched exactly; with push off their messages are dropped, not
            // stored as chat.
            if (userid.equals("admin")) {
                if (App.getApp().getUserInfo().isPushOn()) {
                    // 系统消息
                    onGetAdminMessage(message);
                }
                return;
            }
            if (userid.equals("pubsub")) {
                if (App.getApp().getUserInfo().isPushOn()) {
                    // 服务推送
                    onGetPubsubMessage(message);
                }
                return;
            }
            // 聊天消息
            onGetChatMessage(userid, message);

        }
    };

    @Override
    public void onDestroy() {
        // Disconnect only when connected; a connection still being made is closed by its thread
        // once it is logged in. Auto reconnection is disabled so the connection isn't reopened
        // after the service is gone.
        mDestroyed = true;
        if (conn != null && conn.isConnected()) {
            conn.disconnect();
        }
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
            mChatManager = null;
        }
        if (mReconnectionManager != null) {
            mReconnectionManager.disableAutomaticReconnection();
            mReconnectionManager = null;
        }

        super.onDestroy();
    }

    // 系统消息处理
    private void onGetAdminMessage(Message message) {
        // All four fields start empty, so a body that is not valid JSON still raises a
        // notification, just with empty title and text.
        String title = "";
        String content = "";
        String type = "";
        String roomnumber = "";
        try {
            JSONObject jsonObject = new JSONObject(message.getBody());
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            type = jsonObject.optString("type");
            // A body {"title":"T","content":"C","type":"1","roomnumber":"88"} yields room "88";
            // any other type leaves the room empty.
            if (type.equals("1")) {
                roomnumber = jsonObject.optString("roomnumber");
            }
        } catch (JSONException e) {
            LogDebug.e(e);
        }
        showNotify(title, content, type, roomnumber);
    }

    // 服务器推送处理
    private void onGetPubsubMessage(Message message) {

        String title = "";
        String content = "";
        String type = "";
        String roomnumber = "";
        // Pubsub fields are read from the whole serialized stanza, not from the message body.
        XmlStringBuilder xml = message.toXML();
        // Each pattern's .+ is greedy and does not cross line breaks, and each while loop keeps
        // its last find, so a repeated tag gives its final value and an absent one stays empty.
        // Type takes exactly one digit, room one or more digits. The opening tag needs at least
        // one character between its name and >, such as an attribute.
        String regroomnumber = "<roomnumber.+>([0-9]+)</roomnumber>";
        String regtype = "<type.+>([0-9])</type>";
        String regcontent = "<content.+>(.+)</content>";
        String regtitle = "<title.+>(.+)</title>";
        Pattern ptitle = Pattern.compile(regtitle);

        Matcher mtitle = ptitle.matcher(xml);

        while (mtitle.find()) {
            title = mtitle.group(1);
        }
        Pattern ptype = Pattern.compile(regtype);
        Matcher mtype = ptype.matcher(xml);
        while (mtype.find()) {
            type = mtype.group(1);
        }

        Pattern pcontent = Pattern.compile(regcontent);
        Matcher mcontent = pcontent.matcher(xml);
        while (mcontent.find()) {
            content = mcontent.group(1);
        }

        Pattern proomnumber = Pattern.compile(regroomnumber);
        Matcher mroomnumber = proomnumber.matcher(xml);
        while (mroomnumber.find()) {
            roomnumber = mroomnumber.group(1);
        }

        showNotify(title, content, type, roomnumber);
    }


    private void showNotify(String title, String content, String type, String roomnumber) {
        // 显示状态通知
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext());
        notification.setAutoCancel(true);
        notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setTicker("您有新的消息");
        notification.setContentTitle(title);
        notification.setDefaults(Notification.DEFAULT_SOUND);
        notification.setContentText(content);
        // Id derived from the current time through CommonUtil.formatDate with an HH:mm:ss pattern;
        // it serves both as the pending intent's request code and as the notification id.
        int notifyid = (int) CommonUtil.formatDate(CommonUtil.formatDate(CommonUtil.getCurrentMS(), "HH:mm:ss"), "HH:mm:ss");
        Intent intent = new Intent("tv.veltenix.androidapp.XmppReceiver_action");
        XmppEvent event = new XmppEvent();
        // Server type "1" becomes WATCHLIVE with a room number, "0" NOTICELIST and "2" NEWS.
        // If the room number doesn't parse, parseInt throws before anything is set, so the time id
        // is kept and the event carries no type or room. Any other type also leaves the event
        // unset.
        if (type.equals("1")) {
            try {
                // With a room number the id is that number, so a second notice for room 88
                // replaces the first instead of adding another.
                notifyid = Integer.parseInt(roomnumber);
                event.setRoomnumber(roomnumber);
                event.setType(XmppEvent.WATCHLIVE);
            } catch (Exception e) {
                // ignore
            }
        } else if (type.equals("0")) {
            event.setType(XmppEvent.NOTICELIST);
        } else if (type.equals("2")) {
            event.setType(XmppEvent.NEWS);
        }
        // The event is attached in every case, even when no type was set.
        intent.putExtra("entity", event);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so a tap delivers this notification's event to the broadcast action.
        PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pending);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notify with an id already shown replaces that notification.
        manager.notify(notifyid, notification.build());
    }

    // 聊天消息处理
    private void onGetChatMessage(String userid, Message message) {
        // Extensions carry optional sender profile and file details; a plain text message may have
        // none, leaving both holders null.
        List<ExtensionElement> elementList = message.getExtensions();
        UserInfoXML userextension = null;
        FileXML fileextension = null;
        try {
            for (final ExtensionElement element : elementList) {
                // Extensions parsed into a type of their own (such as the delay stamp on an
                // offline message) are skipped. A non-numeric file type throws into the outer
                // catch and ends the loop. The message is still stored with whatever was collected
                // so far.
                if (!(element instanceof DefaultExtensionElement)) {
                    continue;
                }
                DefaultExtensionElement defaultele = (DefaultExtensionElement) element;
                if (defaultele.getElementName().equals("userinfo")) {
                    // 用户信息扩展包
                    userextension = new UserInfoXML();
                    userextension.setAvatar(defaultele.getValue("avatar"));
                    userextension.setName(defaultele.getValue("name"));
                } else if (defaultele.getElementName().equals("fileinfo")) {
                    // 文件信息扩展包
                    fileextension = new FileXML();
                    fileextension.setFilename(defaultele.getValue("filename"));
                    fileextension.setType(Integer.valueOf(defaultele.getValue("type")));
                    try {
                        // A missing or non-numeric time falls back to 0 instead of ending the
                        // loop.
                        fileextension.setTime(Long.valueOf(defaultele.getValue("time")));
                    } catch (Exception e) {
                        fileextension.setTime(0L);
                    }
                    String url = fileextension.getFilename();
                    // The sender's filename is used as the download URL, and the stored filename
                    // becomes a local cache path named after the current milliseconds.
                    final File file = new File(getCacheFilePath("" + CommonUtil.getCurrentMS()));
                    fileextension.setFilename(file.getPath());
                    // The download is asynchronous, so the row below is saved with the local path
                    // before the file exists; FileReceiveEvent is posted only after the bytes are
                    // written.
                    HttpUtils.getInstance().loadFile(url, new HttpUtils.HttpListener() {
                        @Override
                        public void onHttpSuccess(byte[] data) {
                            try {
                                CommonUtil.byte2File(data, file.getParent(), file.getName());
                                EventBus.getDefault().post(new FileReceiveEvent());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogDebug.e(e);
        }
        // 构造消息实体
        MessageTable messageTable = new MessageTable();
        // Without a userinfo extension the remote name is empty and the avatar is built from the
        // id with an empty avatar value.
        if (userextension != null) {
            messageTable.setRemotename(userextension.getName());
        } else {
            messageTable.setRemotename("");
        }
        messageTable.setRemoteavatar(NetConfig.getAvatar(userid, userextension != null ? userextension.getAvatar() : ""));
        messageTable.setRemoteid(userid);
        messageTable.setTime(CommonUtil.getCurrentMS());
        messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
        messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
        messageTable.setIssend(false);
        messageTable.setIsread(false);
        // A file message stores its type, local path and time as interval and ignores the body;
        // otherwise the body is stored as text with type 0.
        if (fileextension != null) {
            messageTable.setType(fileextension.getType());
            messageTable.setFile(fileextension.getFilename());
            messageTable.setInterval(fileextension.getTime());
        } else {
            messageTable.setText(message.getBody());
            messageTable.setType(0);
        }
        // 保存聊天消息
        MessageTableManager.getInstance().insertWithId(messageTable);
        // 查询会话
        ConversationTable conversationTable = ConversationTableManager.getInstance().findByRemoteAndSelf(userid, messageTable.getSelfid());
        // 更新会话
        if (conversationTable == null) {
            // A new conversation is inserted with one unread, then filled in and written by the
            // update below; an existing one with 3 unread goes to 4.
            conversationTable = new ConversationTable();
            conversationTable.setUnreadcount(1);
            ConversationTableManager.getInstance().insertWithId(conversationTable);
        } else {
            conversationTable.setUnreadcount(conversationTable.getUnreadcount() + 1);
        }
        // These overwrite the conversation with the newest message's sender and time, so the
        // conversation always reflects the latest arrival.
        conversationTable.setRemoteavatar(messageTable.getRemoteavatar());
        conversationTable.setRemoteid(messageTable.getRemoteid());
        conversationTable.setRemotename(messageTable.getRemotename());
        conversationTable.setSelfid(messageTable.getSelfid());
        conversationTable.setTime(messageTable.getTime());
        if (fileextension != null) {
            // 文件消息
            conversationTable.setType(fileextension.getType());
            conversationTable.setFile(fileextension.getFilename());
        } else {
            // 文字消息
            conversationTable.setText(messageTable.getText());
            conversationTable.setType(0);
        }

        // Runs for both new and existing conversations; the three events after it tell listeners
        // to recount unread, show the message and refresh the list.
        ConversationTableManager.getInstance().update(conversationTable);
        // 发送未读消息通知
        EventBus.getDefault().post(new CalculationUnreadEvent());
        // 发送消息到达通知
        EventBus.getDefault().post(messageTable);
        // 发送会话列表更新通知
        EventBus.getDefault().post(conversationTable);
    }

    private String getCacheFilePath(String file) {
        // Plain concatenation with no separator added: id 123456 gives DIR.CHAT followed directly
        // by 123456.
        return DIR.CHAT + file;
    }

    /**
     * No-argument overload of Service.startForeground: shows an ongoing notification that opens
     * MainActivity and puts the service in the foreground state.
     */
    public void startForeground() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker("萌宠之家");
        builder.setContentTitle("萌宠之家");
        builder.setContentText("萌宠之家App正在运行");
        Intent intent = new Intent();
        // Same time-derived id as in showNotify, used for the request code and the foreground
        // notification.
        int notifyid = (int) CommonUtil.formatDate(CommonUtil.formatDate(CommonUtil.getCurrentMS(), "HH:mm:ss"), "HH:mm:ss");
        intent.setClass(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        startForeground(notifyid, builder.build());

    }

    public void stopForeground() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }
}
