package tv.veltenix.androidapp.module.live.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.pojo.home.LiveListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

/**
 * "关注" page of the live tab: the rooms of the anchors the user follows, in a two-column grid of
 * hot-list cards, paged with pull to refresh and pull to load more (live/list/follow?).
 */
public class AttentionFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_livelist)
    private RecyclerView rv_livelist;

    private LiveAdapter mLiveAdapter;
    private ArrayList<LiveListResponse.LiveItem> mLives;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    private int currentMode = MODE_QUERY;
    private int pageNo = 0;
    /**
     * Even, so a full page fills whole rows of the two columns.
     */
    private int pageNum = 16;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_attention);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(100);
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv_livelist.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.GRID_LIST, getResources().getDrawable(R.drawable.shape_div)));
        rv_livelist.setAdapter(mLiveAdapter);
        // The pager builds this page beside the hot page, so the first load runs quietly without
        // a progress dialog of its own.
        getLiveList();
    }

    private void getLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("live/list/follow?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                finishLoad();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    LiveListResponse responseResult = new Gson().fromJson(string, LiveListResponse.class);
                    if ("200".equals(responseResult.getApi_code())) {
                        // Load-more appends; refresh and the first query replace the list.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        if (!CommonUtil.isEmpty(responseResult.getData())) {
                            mLives.addAll(responseResult.getData());
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                finishLoad();
            }
        });
    }

    /**
     * Ends the pull that started the load; more can be pulled only after a full page.
     */
    private void finishLoad() {
        if (currentMode == MODE_REFRESH) {
            pullView.headFinish();
        } else if (currentMode == MODE_LOADMORE) {
            pullView.footFinish();
        }
        pullView.setCanPullFoot(mLives.size() % pageNum == 0 && mLives.size() != 0);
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
            holder.iv_gender.setImageResource("1".equals(user.getGender()) ? R.drawable.gender_boy : R.drawable.gender_girl);
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            String place = item.getLocation();
            holder.tv_place.setText(CommonUtil.isEmpty(place) ? "火星" : place);
            Utils.showImage(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));
            // vip_util is the VIP end in seconds.
            boolean vip = user.getVip_util() > CommonUtil.getCurrentMS() / 1000;
            holder.iv_vip.setVisibility(vip ? View.VISIBLE : View.INVISIBLE);
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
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
                        intent.putExtra("roomnumber", user.getHaoma());
                        getContext().startActivity(intent);
                    } else {
                        toUserInfo(user.getId());
                    }
                }
            });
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
