/*
 * Binds UserListResponse.User rows for user lists and opens the user's profile when a row is
 * tapped. Each bind sets every view on both branches (shown and hidden), because RecyclerView
 * hands back recycled rows that still carry the last user's state. The level badge comes from the
 * local LevelTableManager lookup by rank id. The avatar URL is built from the user id and the
 * avatar update time. The remove action stays hidden until setRemove supplies a listener; after
 * that, every row shows the label and passes its own user to the listener.
 */
package tv.veltenix.androidapp.module.user;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.pojo.user.UserListResponse;
import tv.veltenix.androidapp.util.Utils;

/**
 * Rows of users (avatar, nickname, gender, level, VIP badge, signature); a tap opens the profile.
 * With a remove action set, each row also offers it.
 */
public class UserAdapter extends BaseAdapter<UserAdapter.Holder, UserListResponse.User> {
    /**
     * Text for the per-row action; it is only read when mListener is set.
     */
    private String mRemoveLabel;
    /**
     * Null until setRemove is called; while it is null, no row shows the action.
     */
    private Listener mListener;

    public UserAdapter(Context context, ArrayList<UserListResponse.User> datas) {
        super(context, datas);
    }

    /**
     * Shows label on every row; a tap on it goes to listener.onRemove.
     */
    public void setRemove(String label, Listener listener) {
        mRemoveLabel = label;
        mListener = listener;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist, parent, false);
    }

    @Override
    protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
        return new Holder(itemView);
    }

    @Override
    protected void afterBindViewHolder(Holder holder, int position) {
        final UserListResponse.User user = getItem(position);
        holder.tv_nick.setText(user.getNickname());
        // Only "1" selects the boy icon; any other value, including null, shows the girl icon.
        holder.iv_gender.setImageResource("1".equals(user.getGender()) ? R.drawable.gender_boy : R.drawable.gender_girl);
        Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
        // The VIP end time is treated as seconds and scaled to milliseconds to compare with the
        // clock; the badge is shown only while that time lies ahead, and INVISIBLE keeps its space
        // in the layout.
        holder.iv_vip.setVisibility(user.getVip_util() * 1000 > CommonUtil.getCurrentMS() ? View.VISIBLE : View.INVISIBLE);
        // A rank id with no local level entry hides the whole level block but keeps its space.
        LevelTable level = LevelTableManager.getInstance().findByRankId(user.getRank_id());
        if (level == null) {
            holder.levelRL.setVisibility(View.INVISIBLE);
        } else {
            holder.levelRL.setVisibility(View.VISIBLE);
            Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(level.getImg()));
            holder.tv_level.setText(level.getLevel());
        }
        // An empty signature removes the line entirely, so the row closes up.
        if (CommonUtil.isEmpty(user.getSummary())) {
            holder.tv_sign.setVisibility(View.GONE);
        } else {
            holder.tv_sign.setText(user.getSummary());
            holder.tv_sign.setVisibility(View.VISIBLE);
        }
        // Both branches set the visibility of the action because a recycled row may come from an
        // adapter state with or without a listener.
        if (mListener == null) {
            holder.tv_remove.setVisibility(View.GONE);
        } else {
            holder.tv_remove.setVisibility(View.VISIBLE);
            holder.tv_remove.setText(mRemoveLabel);
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user captured for this bind is passed, so the callback gets the row's
                    // own user even after the list changes.
                    mListener.onRemove(user);
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                // The profile screen gets the user id under the extra key "userinfo".
                intent.putExtra("userinfo", user.getId());
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * A class rather than an interface, with an empty default, so callers override only onRemove.
     */
    public static class Listener {
        public void onRemove(UserListResponse.User user) {
        }
    }

    public static class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        private XfermodeImageView iv_avatar;
        @Inject(R.id.iv_gender)
        private ImageView iv_gender;
        @Inject(R.id.iv_vip)
        private ImageView iv_vip;
        @Inject(R.id.iv_level)
        private ImageView iv_level;
        @Inject(R.id.tv_nick)
        private TextView tv_nick;
        @Inject(R.id.tv_level)
        private TextView tv_level;
        @Inject(R.id.tv_sign)
        private TextView tv_sign;
        @Inject(R.id.tv_remove)
        private TextView tv_remove;
        @Inject(R.id.levelRL)
        private RelativeLayout levelRL;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
