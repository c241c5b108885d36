/*
 * Lists conversations from one ArrayList that the adapter also holds: loadConversations clears and
 * refills it in place from ConversationTableManager for the signed-in user's id, then refreshes
 * the rows and toggles the empty text. The list reloads on each start and, while the dialog is
 * started, whenever a ConversationTable or a ConversationDialogNotifyEvent is posted on EventBus,
 * so sends and read marks from ChatDialog appear at once. A tapped row closes the dialog before
 * the Listener is called with the remote id and name.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.db.chat.ConversationTable;
import tv.veltenix.androidapp.db.chat.ConversationTableManager;
import tv.veltenix.androidapp.entity.event.ConversationDialogNotifyEvent;
import tv.veltenix.androidapp.util.Utils;

/**
 * The signed-in user's private conversations inside a live room, latest first, with the last
 * message and the unread count; kept current while shown. A tap closes the list and hands the
 * other user to the listener.
 */
public class ConversationDialog extends BaseDialog implements View.OnClickListener {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_conversation)
    private RecyclerView rv_conversation;
    @Inject(R.id.tv_empty)
    private TextView tv_empty;

    /**
     * With no listener set, tapping a row only closes the dialog.
     */
    private Listener listener;
    /**
     * The adapter is given this list; loadConversations only clears and refills it and never
     * reassigns it.
     */
    private ArrayList<ConversationTable> mConversations;
    private Adapter mAdapter;

    public ConversationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_conversation);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0.6f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // loadConversations uses the list, the adapter and the RecyclerView, so they must exist
        // before the first onStart.
        mConversations = new ArrayList<>();
        mAdapter = new Adapter(getContext(), mConversations);
        rv_conversation.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_conversation.setAdapter(mAdapter);
        rv_conversation.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST, getContext().getResources().getDrawable(R.drawable.shape_div)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering only when not registered avoids EventBus's error on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A reload on every start picks up changes made while the dialog was hidden, because no
        // events reach it then.
        loadConversations();
    }

    @Override
    protected void onStop() {
        // After this, posts no longer trigger reloads; the next onStart catches up instead.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void loadConversations() {
        List<ConversationTable> list = ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        mConversations.clear();
        // A null or empty result leaves the list empty, which shows tv_empty and hides nothing
        // else.
        if (!CommonUtil.isEmpty(list)) {
            mConversations.addAll(list);
        }
        // The whole list is redrawn, because a reload can change both the order and the length.
        mAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(mConversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Any ConversationTable posted on the bus triggers a full reload; the posted object itself is
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationChanged(ConversationTable conversation) {
        loadConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(ConversationDialogNotifyEvent event) {
        loadConversations();
    }

    /**
     * An overridable class whose default does nothing, so a caller overrides only the callback it
     * needs.
     */
    public static class Listener {
        public void onClickItem(String userid, String username) {
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        private XfermodeImageView iv_avatar;
        @Inject(R.id.tv_name)
        private TextView tv_name;
        @Inject(R.id.tv_text)
        private TextView tv_text;
        @Inject(R.id.tv_time)
        private TextView tv_time;
        @Inject(R.id.tv_unread)
        private TextView tv_unread;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, ConversationTable> {
        public Adapter(Context context, ArrayList<ConversationTable> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final ConversationTable conversation = getItem(position);
            // The avatar is requested at 80 by 80 from the remote user's avatar value.
            Utils.showImage(getContext(), holder.iv_avatar, 80, 80, conversation.getRemoteavatar());
            // When the remote name is null or empty, the remote id is shown in its place.
            holder.tv_name.setText(CommonUtil.isEmpty(conversation.getRemotename()) ? conversation.getRemoteid() : conversation.getRemotename());
            // Type 0 shows the message text; any other type shows the fixed file placeholder
            // instead.
            holder.tv_text.setText(conversation.getType() == 0 ? conversation.getText() : "[文件]");
            // The time is formatted as month, day, hour and minute; for example, the fifth of
            // March at 14:07 reads "03-05 14:07".
            holder.tv_time.setText(CommonUtil.formatDate(conversation.getTime(), "MM-dd HH:mm"));
            // A count of zero or less hides the badge, so a read conversation shows no number.
            if (conversation.getUnreadcount() > 0) {
                holder.tv_unread.setVisibility(View.VISIBLE);
                holder.tv_unread.setText(String.valueOf(conversation.getUnreadcount()));
            } else {
                holder.tv_unread.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the callback runs. The remote name is passed as
                    // stored, so it may be empty even though the row showed the id.
                    dismiss();
                    if (listener != null) {
                        listener.onClickItem(conversation.getRemoteid(), conversation.getRemotename());
                    }
                }
            });
        }
    }
}
