package tv.veltenix.androidapp.module.message;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.inject.InjectUtil;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.db.chat.MessageTableManager;

/**
 * The conversation views that ChatActivity and ChatDialog share: the title, the stored messages,
 * newest at the bottom and older pages on pulling down, and the text box that send() sends.
 */
public class ChatHolder {
    private static final int PAGE_SIZE = 20;

    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_chat)
    private RecyclerView rv_chat;
    @Inject(R.id.et_content)
    private EditText et_content;

    private final Context mContext;
    private final ArrayList<MessageTable> mMessages = new ArrayList<>();
    private final ChatAdapter mAdapter;
    private String mUserId;
    private String mUserName;

    public ChatHolder(Context context, View root) {
        mContext = context;
        InjectUtil.inject(this, root);
        mAdapter = new ChatAdapter(context, mMessages);
        rv_chat.setLayoutManager(new LinearLayoutManager(context));
        rv_chat.setAdapter(mAdapter);
        pullView.setNeedFooter(false);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                loadOlder();
                pullView.headFinish();
            }
        });
    }

    /**
     * Shows the conversation with that user from its newest page, with an empty text box.
     */
    public void showUser(String userid, String username) {
        mUserId = userid;
        mUserName = username;
        tv_title.setText(username);
        et_content.setText("");
        mMessages.clear();
        loadOlder();
        scrollToBottom();
    }

    /**
     * Puts the page before the oldest shown message (or the newest page) on top of the list.
     */
    private void loadOlder() {
        long start = mMessages.isEmpty() ? -1 : mMessages.get(0).getId();
        List<MessageTable> older = MessageTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid(), PAGE_SIZE, start);
        if (!CommonUtil.isEmpty(older)) {
            mMessages.addAll(0, older);
        }
        mAdapter.notifyDataSetChanged();
        pullView.setCanPullHead(older != null && older.size() == PAGE_SIZE);
    }

    private void scrollToBottom() {
        if (!mMessages.isEmpty()) {
            rv_chat.scrollToPosition(mMessages.size() - 1);
        }
    }

    /**
     * Sends the typed text over XMPP; false, with a toast, when nothing is typed.
     */
    public boolean send() {
        String text = et_content.getText().toString().trim();
        if (CommonUtil.isEmpty(text)) {
            Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
            return false;
        }
        et_content.setText("");
        mMessages.add(ChatHelper.send(mUserId, mUserName, text, new ChatHelper.Listener() {
            @Override
            public void onResult(MessageTable message) {
                if (!message.isSuccess()) {
                    Toast.makeText(mContext, "发送失败，聊天服务器未连接", Toast.LENGTH_SHORT).show();
                }
                mAdapter.notifyDataSetChanged();
            }
        }));
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
        return true;
    }

    /**
     * Shows a message received from the shown user; false for any other message.
     */
    public boolean receive(MessageTable message) {
        if (message.issend() || !message.getRemoteid().equals(mUserId)) {
            return false;
        }
        mMessages.add(message);
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
        return true;
    }
}
