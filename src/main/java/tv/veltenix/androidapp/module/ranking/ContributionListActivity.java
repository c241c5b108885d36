/*
 * Shows one user's contribution board. getUserInfo fetches users/detail for mUserId and, through
 * message 1 of mHandler, fills the header, while getList pages rankinglist/person for the chosen
 * period into mUsers, which RankAdapter draws. Period tabs, pull to refresh and load more all set
 * pageNo and loadMore before calling getList. Every list answer, good or bad, ends with message 0,
 * which closes the spinner and pull view and decides whether another page may be pulled. PAGE_NUM,
 * selectTab, RankAdapter and RankHolder are package-visible and reused by RankListActivity.
 */
package tv.veltenix.androidapp.module.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.ranklist.ContributionResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

/**
 * One user's contributors (extra "userinfo" = user id; the signed-in user without it): the user's
 * header and the day, month and total rankings of rankinglist/person, with pull to refresh and
 * load more. The screen form of ContributionListDialog.
 */
public class ContributionListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_totalpoint)
    private TextView tv_totalpoint;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_month)
    private TextView tv_month;
    @Inject(R.id.tv_total)
    private TextView tv_total;
    @Inject(R.id.rv_users)
    private RecyclerView rv_users;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Page size, sent as num and used to derive the next page and whether a further pull is
     * allowed. RankListActivity pages with the same value.
     */
    static final int PAGE_NUM = 15;
    /**
     * Values of the type parameter, indexed by type. The order must match the 0, 1 and 2 passed to
     * switchType in onClick.
     */
    private static final String[] TYPES = {"day", "month", "total"};
    /** 0 day, 1 month, 2 total; the month board is shown first, as in the dialog. */
    private int type = 1;
    /**
     * Zero-based page sent with the next getList call.
     */
    private int pageNo = 0;
    /**
     * True when the latest request is a load-more. getList copies it at request time, and mHandler
     * reads it to close the footer instead of the header.
     */
    private boolean loadMore;
    /**
     * Whose board is shown. It is set once in onGetIntent and used for both the header request and
     * the ranking requests.
     */
    private String mUserId;
    /**
     * Last successful users/detail answer, read by showInfo. It stays null until getUserInfo
     * succeeds.
     */
    private UserDetailResponse mUserInfo;
    /**
     * Rows shown by mAdapter. Only a replacing answer clears them; load-more answers append.
     */
    private ArrayList<ContributionResponse.ContributionItem> mUsers;
    private RankAdapter mAdapter;

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // When the extra is absent or empty, the signed-in user's id is used, so mUserId is set
        // before any request.
        mUserId = intent.getStringExtra("userinfo");
        if (CommonUtil.isEmpty(mUserId)) {
            mUserId = App.getApp().getUserInfo().getUserid();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_contributionlist);
    }

    @Override
    protected void initViews() {
        // Marks the month tab to match the starting type of 1. Changing the starting type needs
        // the matching tab here.
        selectTab(tv_month, tv_day, tv_month, tv_total);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                // A refresh restarts at page 0 and, with loadMore false, replaces the rows.
                pageNo = 0;
                loadMore = false;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // Zero-based pages of PAGE_NUM: 30 rows loaded ask for page 2.
                pageNo = mUsers.size() / PAGE_NUM;
                loadMore = true;
                getList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_day:
                switchType(0, tv_day);
                break;
            case R.id.tv_month:
                switchType(1, tv_month);
                break;
            case R.id.tv_total:
                switchType(2, tv_total);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedAutoFooter(true);
        // The list and adapter are built here. They must exist before any getList answer or footer
        // pull touches mUsers.
        mUsers = new ArrayList<>();
        mAdapter = new RankAdapter(this, mUsers, "共收到", "积分");
        rv_users.setLayoutManager(new LinearLayoutManager(this));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
        // The header and the board are requested side by side. Only the board request ends in
        // message 0, which closes the spinner shown next.
        getUserInfo();
        showBbProgress();
        getList();
    }

    /**
     * A tab change starts over at page 0 and replaces the old rows when the answer arrives; until
     * then the old period's rows stay on screen.
     */
    private void switchType(int newType, TextView tab) {
        type = newType;
        pageNo = 0;
        loadMore = false;
        selectTab(tab, tv_day, tv_month, tv_total);
        getList();
    }

    /**
     * Sets selected to true only on the view that is the same object as selected, and to false on
     * every other tab. Passing a view that is not among tabs deselects them all.
     */
    static void selectTab(TextView selected, TextView... tabs) {
        for (TextView tab : tabs) {
            tab.setSelected(tab == selected);
        }
    }

    /**
     * Failures are ignored and the header simply stays empty. On success the answer is kept in
     * mUserInfo and drawn through message 1, so the views are changed on the thread the handler
     * was created on.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + mUserId + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    UserDetailResponse response = new Gson().fromJson(result, UserDetailResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        mUserInfo = response;
                        mHandler.sendEmptyMessage(1);
                    } else {
                        showToastShort(response.getApi_msg() + "");
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private void showInfo() {
        // userInfoTrans maps the detail answer onto a fresh UserInfo, whose getters feed every
        // view below.
        UserInfo userInfo = userInfoTrans(new UserInfo(), mUserInfo);
        tv_totalpoint.setText(userInfo.getTotalpoint());
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        iv_gender.setImageResource(userInfo.isMan() ? R.drawable.gender_boy : R.drawable.gender_girl);
        tv_nick.setText(userInfo.getNickName());
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
        // Unlike adapter rows, the header only ever hides levelRL and never shows it again. This
        // works because showInfo runs once per successful getUserInfo call.
        if (levelTable != null) {
            Utils.showImage(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        } else {
            levelRL.setVisibility(View.INVISIBLE);
        }
        // vip_util is in seconds.
        long viptime = userInfo.getVip_util() * 1000;
        iv_isvip.setVisibility(viptime > CommonUtil.getCurrentMS() ? View.VISIBLE : View.GONE);
    }

    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(PAGE_NUM));
        params.add("id", mUserId);
        params.add("type", TYPES[type]);
        // Copied now because loadMore may change before the answer arrives, so each answer is
        // merged in the mode it was requested with.
        final boolean append = loadMore;
        HttpUtils.getInstance().interfaceapi(NetConfig.ranklistperson).params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A failure still sends message 0, so the spinner and the pull view close.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    ContributionResponse response = new Gson().fromJson(result, ContributionResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // A refresh or a new tab replaces the rows; only load-more appends.
                        if (!append) {
                            mUsers.clear();
                        }
                        // A missing or empty data list adds nothing, so a replacing answer with no
                        // data leaves the board empty.
                        if (!CommonUtil.isEmpty(response.getData())) {
                            mUsers.addAll(response.getData());
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // Sent after a success, after a non-success code and after a parse error alike.
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 0 ends the loading (progress, pull header or footer) and allows a further page only after a
     * full one; 1 shows the user's header.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissBbProgress();
                    // Reads loadMore as it stands now, which is the mode of the latest request.
                    if (loadMore) {
                        pullView.footFinish();
                    } else {
                        pullView.headFinish();
                    }
                    // Example with 15 per page: 30 rows allow another pull, while 37 rows (a short
                    // last page) or 0 rows do not. A total that is an exact multiple of 15 allows
                    // one more pull, and that pull adds no rows.
                    pullView.setCanPullFoot(mUsers.size() != 0 && mUsers.size() % PAGE_NUM == 0);
                    break;
                case 1:
                    showInfo();
                    break;
            }
        }
    };

    /**
     * Rows of a rankinglist board (shared with RankListActivity): rank medal, the user, the amount
     * with its label and unit, and a follow / unfollow button. A row opens the user's profile.
     */
    static class RankAdapter extends BaseAdapter<RankHolder, ContributionResponse.ContributionItem> {
        /**
         * Used for toasts and to start the profile screen from a row.
         */
        private final BaseActivity mActivity;
        /**
         * Label and unit are fixed per adapter, so the same row layout can read as received or as
         * sent.
         */
        private final String mLabel;
        private final String mUnit;

        RankAdapter(BaseActivity activity, ArrayList<ContributionResponse.ContributionItem> datas, String label, String unit) {
            super(activity, datas);
            mActivity = activity;
            mLabel = label;
            mUnit = unit;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranklist, parent, false);
        }

        @Override
        protected RankHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new RankHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RankHolder holder, int position) {
            // The row's user is the item's consumer. Both click listeners below are set again on
            // every bind, so a reused view always acts on the user it now shows.
            final ContributionResponse.ContributionItem item = getItem(position);
            final ContributionResponse.User user = item.getConsumer();
            holder.tv_type.setText(mLabel);
            holder.tv_unit.setText(mUnit);
            holder.tv_num.setText(item.getTotal());
            holder.tv_nick.setText(user.getNickname());
            // Medals for the first three rows only; recycled rows may still hold one.
            int[] medals = {R.drawable.list_one, R.drawable.list_two, R.drawable.list_three};
            // Example: positions 0, 1 and 2 get the first, second and third medal; position 3 and
            // later hide the medal view.
            if (position < medals.length) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(medals[position]);
            } else {
                holder.iv_top3.setVisibility(View.GONE);
            }
            // Gender "1" shows the boy icon; any other value, including null, shows the girl icon.
            holder.iv_gender.setImageResource("1".equals(user.getGender()) ? R.drawable.gender_boy : R.drawable.gender_girl);
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // vip_util is in seconds.
            holder.iv_vip.setVisibility(user.getVip_util() > CommonUtil.getCurrentMS() / 1000 ? View.VISIBLE : View.INVISIBLE);
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable != null) {
                // Set to visible explicitly, because a reused view may have hidden it for an
                // earlier row that had no level.
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            } else {
                holder.levelRL.setVisibility(View.INVISIBLE);
            }
            // Only "1" counts as followed, and a tap asks for the opposite state.
            final boolean followed = "1".equals(user.getIs_follow());
            holder.iv_status.setImageResource(followed ? R.drawable.selected_yellow : R.drawable.add_yellow);
            holder.iv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFollow(user, !followed);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", user.getId());
                    mActivity.startActivity(intent);
                }
            });
        }

        /** follow/{id}? or unfollow/{id}?; on success only this row's flag flips. */
        private void setFollow(final ContributionResponse.User user, final boolean follow) {
            // Only following is blocked for oneself; unfollowing skips this check.
            if (follow && user.getId().equals(App.getApp().getUserInfo().getUserid())) {
                mActivity.showToastShort("您不能关注自己");
                return;
            }
            // The endpoint is NetConfig.follow or NetConfig.unfollow, followed by the user id and
            // a trailing "?".
            String api = (follow ? NetConfig.follow : NetConfig.unfollow) + user.getId() + "?";
            HttpUtils.getInstance().interfaceapi(api).executeGet(new HttpUtils.HttpListener() {
                @Override
                public void onHttpSuccess(String result) {
                    try {
                        ResponseResult response = new Gson().fromJson(result, ResponseResult.class);
                        if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                            mActivity.showToastShort(follow ? "关注成功" : "取消关注成功");
                            // The flag is changed on the item's own user object. A redraw then
                            // shows the new icon, and the next tap asks for the reverse.
                            user.setIs_follow(follow ? "1" : "0");
                            notifyDataSetChangedHandler();
                        } else {
                            mActivity.showToastShort("操作失败");
                        }
                    } catch (Exception e) {
                        LogDebug.e(e);
                        mActivity.showToastShort("操作失败");
                    }
                }

                @Override
                public void onException(Throwable e) {
                    mActivity.showToastShort("网络异常");
                }
            });
        }
    }

    static class RankHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.iv_top3)
        public ImageView iv_top3;
        @Inject(R.id.iv_status)
        public ImageView iv_status;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.tv_type)
        public TextView tv_type;
        @Inject(R.id.tv_num)
        public TextView tv_num;
        @Inject(R.id.tv_unit)
        public TextView tv_unit;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;

        RankHolder(View itemView) {
            super(itemView);
        }
    }
}
