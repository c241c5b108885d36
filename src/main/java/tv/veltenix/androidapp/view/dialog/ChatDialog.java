/*
 * Runs the chat through a ChatHolder that is built over the dialog's decor view in afterOnCreate;
 * the dialog itself only routes send clicks, incoming messages and read marking. setUser may be
 * called before or after creation: the ids are stored and then applied as soon as the holder
 * exists. Between onStart and onStop the dialog is registered on EventBus for MessageTable posts.
 * Each message that the holder accepts marks the conversation read and posts events, so the room's
 * unread count and the conversation list recount.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.entity.event.ConversationDialogNotifyEvent;
import tv.veltenix.androidapp.entity.event.RoomCalculUnreadEvent;
import tv.veltenix.androidapp.module.message.ChatHelper;
import tv.veltenix.androidapp.module.message.ChatHolder;

/**
 * Private chat inside a live room: a bottom sheet with the conversation with the user set by
 * setUser, older pages on pulling down, live incoming messages (marked read, which updates the
 * room's unread badge and the conversation list) and a text box that sends over XMPP.
 */
public class ChatDialog extends BaseDialog implements View.OnClickListener {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    private String mUserId;
    private String mUserName;
    private ChatHolder mChat;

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
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the text box and send
        // button stay above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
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
                dismiss();
                break;
            case R.id.tv_send:
                // Only a send that the holder reports as done refreshes the conversation list; a
                // false return posts nothing.
                if (mChat.send()) {
                    EventBus.getDefault().post(new ConversationDialogNotifyEvent());
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The holder needs the window's decor view, so it is created here. onClick and
        // onGetMessage rely on it existing, and until then setUser only stores the ids.
        mChat = new ChatHolder(getContext(), getWindow().getDecorView());
        mChat.showUser(mUserId, mUserName);
    }

    /**
     * The user to chat with; an open dialog switches to that conversation at once.
     */
    public void setUser(String userid, String username) {
        mUserId = userid;
        mUserName = username;
        // Before afterOnCreate, mChat is still null, and the stored ids are shown when the holder
        // is created.
        if (mChat != null) {
            mChat.showUser(userid, username);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the dialog registers only
        // when it is not registered yet.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Opening the dialog on a user counts as reading that user's messages; with no user set
        // there is nothing to mark.
        if (mUserId != null) {
            markRead();
        }
    }

    @Override
    protected void onStop() {
        // Once the dialog is unregistered, messages that arrive while it is hidden are not marked
        // read, and they stay in the unread counts.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void markRead() {
        // The store is updated before the events are posted, so listeners that recount read the
        // new state.
        ChatHelper.markRead(mUserId);
        EventBus.getDefault().post(new RoomCalculUnreadEvent());
        EventBus.getDefault().post(new ConversationDialogNotifyEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageTable message) {
        // Only messages that the holder reports as taken mark the conversation read; any other
        // message leaves the unread state as it is.
        if (mChat.receive(message)) {
            markRead();
        }
    }
}
