package tv.veltenix.androidapp.module.live.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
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
 * "最新" page of the live tab: the newest rooms in a three-column grid, paged with pull to
 * refresh and pull to load more (live/list/new?).
 */
public class NewFragment extends LiveListFragment {
    @Inject(R.id.rv_contents)
    private RecyclerView rv_contents;

    public NewFragment() {
        super("live/list/new?", 15);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_new);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showLives(rv_contents, 3, 150, new LiveAdapter(getActivity(), mLives));
    }

    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {
        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_live, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Square cells a third of the screen wide, matching the three columns.
            int width = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().height = width;
            holder.itemView.getLayoutParams().width = width;
            final LiveListResponse.LiveItem item = getItem(position);
            final LiveListResponse.User user = item.getAnchor();
            holder.tv_nick.setText(user.getNickname());
            String place = item.getLocation();
            holder.tv_place.setText(CommonUtil.isEmpty(place) ? "火星" : place);
            Utils.showImage(getContext(), holder.iv_cover, 150, 150, NetConfig.getImageUrl(user.getLive_banner()));
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A room still live (no end time) opens the room, an ended one the profile.
                    Intent intent;
                    if (CommonUtil.isEmpty(item.getEndtime())) {
                        intent = new Intent(getContext(), WatchLiveActivity.class);
                        intent.putExtra("roomnumber", user.getHaoma());
                    } else {
                        intent = new Intent(getContext(), UserInfoDetailActivity.class);
                        intent.putExtra("userinfo", user.getId());
                    }
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class LiveHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_place)
        public TextView tv_place;
        @Inject(R.id.iv_cover)
        public ImageView iv_cover;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }
}
