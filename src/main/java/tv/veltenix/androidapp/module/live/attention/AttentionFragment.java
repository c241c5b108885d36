/*
 * Gives LiveListFragment its endpoint, page size, two-column layout and an adapter; the base class
 * does the paging and fills mLives, which the adapter reads. Each card binds one room item and its
 * anchor: cover, avatar, gender, place, VIP badge, a level badge from the local level table, and a
 * live or ended look. Clicks branch on the same live flag the card is drawn with, so the card's
 * look and its click target always agree.
 */
package tv.veltenix.androidapp.module.live.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.module.live.LiveListFragment;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.pojo.home.LiveListResponse;
import tv.veltenix.androidapp.util.Utils;

/**
 * "关注" page of the live tab: the rooms of the anchors the user follows, in a two-column grid of
 * hot-list cards, paged with pull to refresh and pull to load more (live/list/follow?).
 */
public class AttentionFragment extends LiveListFragment {
    @Inject(R.id.rv_livelist)
    private RecyclerView rv_livelist;

    /**
     * Pages of 16, even, so a full page fills whole rows of the two columns.
     */
    public AttentionFragment() {
        // With pages of 16, the base class's load-more asks for page mLives.size() / 16 (32 items
        // gives page 2), and pulling for more stays enabled only while the count is a nonzero
        // multiple of 16, so a total of 20 items ends paging.
        super("live/list/follow?", 16);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_attention);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapter is handed the base class's own mLives list, so the clear and addAll the base
        // class does show up once it notifies the adapter.
        showLives(rv_livelist, 2, 100, new LiveAdapter(getActivity(), mLives));
    }

    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {
        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_live, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Square covers half the screen wide, one per column.
            holder.coverRL.getLayoutParams().height = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 2;
            final LiveListResponse.LiveItem item = getItem(position);
            final LiveListResponse.User user = item.getAnchor();
            holder.tv_nick.setText(user.getNickname());
            // Gender "1" gets the boy icon; any other value, null included, gets the girl icon.
            holder.iv_gender.setImageResource("1".equals(user.getGender()) ? R.drawable.gender_boy : R.drawable.gender_girl);
            // The avatar is requested at 100 by 100, from an address built from the user id and
            // the avatar update time.
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            String place = item.getLocation();
            // An empty or missing location shows the fixed text 火星.
            holder.tv_place.setText(CommonUtil.isEmpty(place) ? "火星" : place);
            Utils.showImage(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));
            // vip_util is the VIP end in seconds.
            boolean vip = user.getVip_util() > CommonUtil.getCurrentMS() / 1000;
            holder.iv_vip.setVisibility(vip ? View.VISIBLE : View.INVISIBLE);
            // A database lookup runs on every bind; a null result, from no matching rank or a
            // failed query, hides the whole level badge rather than showing an empty one.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            // An empty end time marks a room still live, and any end time marks it ended: live
            // cards show the online count with the 在线人数 label and the 直播 tag, ended cards the view
            // count with 浏览量 and an empty tag on the rest background.
            final boolean live = CommonUtil.isEmpty(item.getEndtime());
            if (live) {
                holder.tv_viewer.setText(item.getPeople_num());
                holder.tv_kan.setText("在线人数");
                holder.tv_type.setText("直播");
                holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
            } else {
                holder.tv_viewer.setText(item.getViewhistory());
                holder.tv_kan.setText("浏览量");
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.rest_in);
            }
            // A live room opens the room, an ended one the anchor's profile; the name row always
            // opens the profile.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (live) {
                        Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                        // WatchLiveActivity receives the anchor's haoma under the key roomnumber,
                        // not the user id.
                        intent.putExtra("roomnumber", user.getHaoma());
                        getContext().startActivity(intent);
                    } else {
                        toUserInfo(user.getId());
                    }
                }
            });
            // detailLL sits inside the card but has its own listener, so tapping it opens the
            // profile even when the room is live.
            holder.detailLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toUserInfo(user.getId());
                }
            });
        }

        private void toUserInfo(String userid) {
            Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
            intent.putExtra("userinfo", userid);
            getContext().startActivity(intent);
        }
    }

    /**
     * RecyclerView reuses holders, which is why afterBindViewHolder sets visibility, text and
     * listeners on every bind in both branches instead of only the ones that show.
     */
    private class LiveHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.coverRL)
        public RelativeLayout coverRL;
        @Inject(R.id.iv_cover)
        public ImageView iv_cover;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.tv_viewer)
        public TextView tv_viewer;
        @Inject(R.id.tv_place)
        public TextView tv_place;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_type)
        public TextView tv_type;
        @Inject(R.id.tv_kan)
        public TextView tv_kan;
        @Inject(R.id.detailLL)
        public LinearLayout detailLL;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }
}
