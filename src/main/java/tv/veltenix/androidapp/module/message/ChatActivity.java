package tv.veltenix.androidapp.module.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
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
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.db.chat.MessageTableManager;
import tv.veltenix.androidapp.entity.event.CalculationUnreadEvent;

/**
 * Private chat with the user in extra "userinfo" (name in "title"): the stored conversation,
 * newest at the bottom and older pages on pulling down; received messages arrive live from
 * XmppService and are marked read; "发送" sends a text over XMPP.
 */
public class ChatActivity extends BaseActivity {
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

    @Override
    protected void onGetIntent(Intent intent) {
        mUserId = intent.getStringExtra("userinfo");
        mUserName = intent.getStringExtra("title");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected void initViews() {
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
                finish();
                break;
            case R.id.tv_send:
                send();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (CommonUtil.isEmpty(mUserId)) {
            finish();
            return;
        }
        tv_title.setText(mUserName);
        pullView.setNeedFooter(false);
        mMessages = new ArrayList<>();
        mAdapter = new ChatAdapter(this, mMessages);
        rv_chat.setLayoutManager(new LinearLayoutManager(this));
        rv_chat.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
        loadOlder();
        scrollToBottom();
        markRead();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Puts the page before the oldest shown message (or the newest page) on top of the list.
     */
    private void loadOlder() {
        long start = mMessages.isEmpty() ? -1 : mMessages.get(0).getId();
        List<MessageTable> older = MessageTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid(), PAGE_SIZE, start);
        if (!CommonUtil.isEmpty(older)) {
            mMessages.addAll(0, older);
            mAdapter.notifyDataSetChanged();
        }
        pullView.setCanPullHead(older != null && older.size() == PAGE_SIZE);
    }

    private void scrollToBottom() {
        if (!mMessages.isEmpty()) {
            rv_chat.scrollToPosition(mMessages.size() - 1);
        }
    }

    private void markRead() {
        ChatHelper.markRead(mUserId);
        EventBus.getDefault().post(new CalculationUnreadEvent());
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
        scrollToBottom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageTable message) {
        if (!message.issend() && mUserId.equals(message.getRemoteid())) {
            mMessages.add(message);
            mAdapter.notifyDataSetChanged();
            scrollToBottom();
            markRead();
        }
    }
}
