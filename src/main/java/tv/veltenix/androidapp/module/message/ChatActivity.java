package tv.veltenix.androidapp.module.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.entity.event.CalculationUnreadEvent;

/**
 * Private chat with the user in extra "userinfo" (name in "title"): the stored conversation,
 * newest at the bottom and older pages on pulling down; received messages arrive live from
 * XmppService and are marked read; "发送" sends a text over XMPP.
 */
public class ChatActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    private String mUserId;
    private String mUserName;
    private ChatHolder mChat;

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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                mChat.send();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (CommonUtil.isEmpty(mUserId)) {
            finish();
            return;
        }
        mChat = new ChatHolder(this, getWindow().getDecorView());
        mChat.showUser(mUserId, mUserName);
        EventBus.getDefault().register(this);
        markRead();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void markRead() {
        ChatHelper.markRead(mUserId);
        EventBus.getDefault().post(new CalculationUnreadEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageTable message) {
        if (mChat.receive(message)) {
            markRead();
        }
    }
}
