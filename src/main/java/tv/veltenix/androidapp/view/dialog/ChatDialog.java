package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.db.chat.MessageTableManager;
import tv.veltenix.androidapp.entity.event.ConversationDialogNotifyEvent;
import tv.veltenix.androidapp.entity.event.RoomCalculUnreadEvent;
import tv.veltenix.androidapp.module.message.ChatAdapter;
import tv.veltenix.androidapp.module.message.ChatHelper;

/**
 * Private chat inside a live room: a bottom sheet with the conversation with the user set by
 * seteUser, older pages on pulling down, live incoming messages (marked read, which updates the
 * room's unread badge and the conversation list) and a text box that sends over XMPP.
 */
public class ChatDialog extends BaseDialog implements View.OnClickListener {
    private static final int PAGE_SIZE = 20;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_chat)
    private RecyclerView rv_chat;
    @Inject(R.id.et_content)
    private EditText et_content;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    private String mUserId;
    private String mUserName;
    private ArrayList<MessageTable> mMessages;
    private ChatAdapter mAdapter;

    public ChatDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_chat);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0.6f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                loadOlder();
                pullView.headFinish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.tv_send:
                send();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        mMessages = new ArrayList<>();
        mAdapter = new ChatAdapter(getContext(), mMessages);
        rv_chat.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_chat.setAdapter(mAdapter);
        showUser();
    }

    /**
     * The user to chat with; an open dialog switches to that conversation at once.
     */
    public void seteUser(String userid, String username) {
        mUserId = userid;
        mUserName = username;
        if (mAdapter != null) {
            showUser();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mUserId != null) {
            markRead();
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void showUser() {
        tv_title.setText(mUserName);
        et_content.setText("");
        mMessages.clear();
        loadOlder();
        if (!mMessages.isEmpty()) {
            rv_chat.scrollToPosition(mMessages.size() - 1);
        }
    }

    private void loadOlder() {
        long start = mMessages.isEmpty() ? -1 : mMessages.get(0).getId();
        List<MessageTable> older = MessageTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid(), PAGE_SIZE, start);
        if (!CommonUtil.isEmpty(older)) {
            mMessages.addAll(0, older);
        }
        mAdapter.notifyDataSetChanged();
        pullView.setCanPullHead(older != null && older.size() == PAGE_SIZE);
    }

    private void markRead() {
        ChatHelper.markRead(mUserId);
        EventBus.getDefault().post(new RoomCalculUnreadEvent());
        EventBus.getDefault().post(new ConversationDialogNotifyEvent());
    }

    private void send() {
        String text = et_content.getText().toString().trim();
        if (CommonUtil.isEmpty(text)) {
            showToastShort("请输入内容");
            return;
        }
        et_content.setText("");
        mMessages.add(ChatHelper.send(mUserId, mUserName, text, new ChatHelper.Listener() {
            @Override
            public void onResult(MessageTable message) {
                if (!message.isSuccess()) {
                    showToastShort("发送失败，聊天服务器未连接");
                }
                mAdapter.notifyDataSetChanged();
            }
        }));
        mAdapter.notifyDataSetChanged();
        rv_chat.scrollToPosition(mMessages.size() - 1);
        EventBus.getDefault().post(new ConversationDialogNotifyEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageTable message) {
        if (!message.issend() && message.getRemoteid().equals(mUserId)) {
            mMessages.add(message);
            mAdapter.notifyDataSetChanged();
            rv_chat.scrollToPosition(mMessages.size() - 1);
            markRead();
        }
    }
}
