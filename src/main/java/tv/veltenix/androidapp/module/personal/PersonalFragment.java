/*
 * Runs the current user's profile screen. It renders the App-held UserInfo, sends taps on its
 * entries to other activities, and refreshes two things over HTTP: the user detail and the top
 * three contributors. afterOnCreate registers on EventBus, binds the contributor list, fires both
 * requests and draws the cached info at once. A good detail response is passed to saveUserInfo;
 * when that returns true, App's user is posted on EventBus, and onUserInfoChanged redraws. Each
 * request callback sets its own flag and calls checkAllGet, which ends the pull header through the
 * Handler only after both have reported, then clears the flags.
 */
package tv.veltenix.androidapp.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.personal.exchange.WithDrawActivity;
import tv.veltenix.androidapp.module.personal.livetime.LiveTimeActivity;
import tv.veltenix.androidapp.module.personal.mine.MyBalanceActivity;
import tv.veltenix.androidapp.module.personal.mine.MyGoodActivity;
import tv.veltenix.androidapp.module.personal.mine.MyHorseListActivity;
import tv.veltenix.androidapp.module.personal.mine.MyLevelActivity;
import tv.veltenix.androidapp.module.personal.mine.MyLiangHaoListActivity;
import tv.veltenix.androidapp.module.personal.mine.MyPublishActivity;
import tv.veltenix.androidapp.module.personal.mine.MyVideoActivity;
import tv.veltenix.androidapp.module.ranking.ContributionListActivity;
import tv.veltenix.androidapp.module.setting.SettingActivity;
import tv.veltenix.androidapp.module.user.FanFavListActivity;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.ranklist.ContributionResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

public class PersonalFragment extends BaseFragment {

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.iv_setting)
    private ImageView iv_setting;

    @Inject(R.id.iv_edit)
    private ImageView iv_edit;

    @Inject(R.id.iv_level)
    private ImageView iv_level;

    @Inject(R.id.rv_contribution)
    private RecyclerView rv_contribution;

    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;

    @Inject(R.id.tv_level)
    private TextView tv_level;

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;

    @Inject(R.id.iv_gender)
    private ImageView iv_gender;

    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;

    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;

    @Inject(R.id.tv_number)
    private TextView tv_number;

    @Inject(R.id.tv_nick)
    private TextView tv_nick;

    @Inject(R.id.tv_cost)
    private TextView tv_cost;

    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;

    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;

    @Inject(R.id.tv_balance)
    private TextView tv_balance;

    @Inject(R.id.fanLL)
    private LinearLayout fanLL;

    @Inject(R.id.favLL)
    private LinearLayout favLL;

    @Inject(R.id.contributionLL)
    private LinearLayout contributionLL;

    @Inject(R.id.mypublish_lL)
    private LinearLayout mypublish_lL;

    @Inject(R.id.mylevelLL)
    private LinearLayout mylevelLL;

    @Inject(R.id.myearnLL)
    private LinearLayout myearnLL;

    @Inject(R.id.shellLL)
    private LinearLayout shellLL;

    @Inject(R.id.horseLL)
    private LinearLayout horseLL;

    @Inject(R.id.mylianghaoLL)
    private LinearLayout mylianghaoLL;

    @Inject(R.id.goodLL)
    private LinearLayout goodLL;

    @Inject(R.id.videoLL)
    private LinearLayout videoLL;

    @Inject(R.id.taskLL)
    private LinearLayout taskLL;

    @Inject(R.id.signLL)
    private LinearLayout signLL;

    @Inject(R.id.my_live_time)
    private LinearLayout liveTime;

    /**
     * The adapter and mContributionItems share one ArrayList instance. getContribution edits it in
     * place and then notifies the adapter, so replacing the reference would leave the adapter
     * showing a stale list.
     */
    private ContributionAdapter mContributionAdapter;
    private ArrayList<ContributionResponse.ContributionItem> mContributionItems;

    /**
     * These are completion flags for the two requests. Each is set on success, on API error, on
     * parse failure and on network exception, so checkAllGet always sees both become true.
     */
    private boolean isUserInfoGet = false;
    private boolean isContributionGet = false;

    // 0: finish the pull-to-refresh header, 1: refresh the displayed user info
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds the fragment.
        // Because of that, headFinish and showInfo run there no matter which thread the HTTP
        // callbacks arrive on.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.headFinish();
                    break;
                case 1:
                    showInfo();
                    break;
            }
        }
    };


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_personal);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {

        // Every listener here is this fragment. Each id registered below therefore needs a
        // matching case in onClick, or the tap does nothing.
        iv_setting.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        fanLL.setOnClickListener(this);
        favLL.setOnClickListener(this);
        contributionLL.setOnClickListener(this);
        mypublish_lL.setOnClickListener(this);
        mylevelLL.setOnClickListener(this);
        myearnLL.setOnClickListener(this);
        shellLL.setOnClickListener(this);
        horseLL.setOnClickListener(this);
        mylianghaoLL.setOnClickListener(this);
        goodLL.setOnClickListener(this);
        videoLL.setOnClickListener(this);
        taskLL.setOnClickListener(this);
        signLL.setOnClickListener(this);
        liveTime.setOnClickListener(this);


        // A pull fires both requests together. The header is finished only once both callbacks
        // have reported, through checkAllGet.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                getUserInfo();
                getContribution();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The avatar and the edit icon share one case, so both open EditInfoActivity.
        switch (view.getId()) {
            case R.id.iv_avatar:
            case R.id.iv_edit:
                startActivity(EditInfoActivity.class);
                break;
            case R.id.favLL:
                toFavList();
                break;
            case R.id.fanLL:
                toFanList();
                break;
            case R.id.contributionLL:
                toContributionList();
                break;
            case R.id.videoLL:
                startActivity(MyVideoActivity.class);
                break;
            case R.id.iv_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.mypublish_lL:
                startActivity(MyPublishActivity.class);
                break;
            case R.id.myearnLL:
                startActivity(WithDrawActivity.class);
                break;
            case R.id.mylevelLL:
                startActivity(MyLevelActivity.class);
                break;
            case R.id.goodLL:
                startActivity(MyGoodActivity.class);
                break;
            case R.id.shellLL:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.horseLL:
                startActivity(MyHorseListActivity.class);
                break;
            case R.id.mylianghaoLL:
                startActivity(MyLiangHaoListActivity.class);
                break;
            case R.id.taskLL:
                startActivity(TaskActivity.class);
                break;
            case R.id.signLL:
                startActivity(SignActivity.class);
                break;
            case R.id.my_live_time:
                startActivity(LiveTimeActivity.class);
                break;

        }
    }

    private void toContributionList() {
        Intent intent = new Intent(getActivity(), ContributionListActivity.class);
        // The "userinfo" extra carries only the user id from App's UserInfo, not the UserInfo
        // object.
        intent.putExtra("userinfo", App.getApp().getUserInfo().getUserid());
        startActivity(intent);
    }

    private void toFanList() {
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        // FanFavListActivity is opened with the "type" extra. The fan entry passes 0 and the fav
        // entry in toFavList passes 1.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    private void toFavList() {
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registering comes before the requests start, so the UserInfo posted by getUserInfo can
        // reach onUserInfoChanged. It is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        pullView.setStayTime(0L);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        initContributionList();
        getContribution();
        getUserInfo();
        // Draws what App already holds right away, so the screen is filled before either request
        // returns.
        showInfo();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getUserInfo() {
        // The request path is built from the current user's id and ends in "?".
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        isUserInfoGet = true;
                        checkAllGet();
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            UserDetailResponse responseResult = gson.fromJson(string, type);
                            // A null api code or malformed JSON throws inside the try. The catch
                            // logs it, and the flag below is still set.
                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                if (saveUserInfo(responseResult)) {
                                    // The post carries App's user object, not the response. It
                                    // happens only when saveUserInfo returns true, and reaches
                                    // onUserInfoChanged and any other subscriber.
                                    EventBus.getDefault().post(App.getApp().getUserInfo());
                                }
                            } else {
                                // Appending "" turns a null message into the text "null" instead
                                // of passing null to the toast.
                                showToastShort(responseResult.getApi_msg() + "");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                        // This is reached after success, API error or a caught exception. That
                        // guarantees the header can be finished.
                        isUserInfoGet = true;
                        checkAllGet();
                    }
                });
    }

    private void initContributionList() {
        mContributionItems = new ArrayList<>();
        mContributionAdapter = new ContributionAdapter(getActivity(), mContributionItems);
        // The contributor avatars are laid out as one horizontal, non-reversed row.
        rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_contribution.setAdapter(mContributionAdapter);
    }

    private void getContribution() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // This asks for page 0, with three entries, from the user's "total" ranking.
        params.add("page", 0 + "");
        params.add("num", 3 + "");
        params.add("id", App.getApp().getUserInfo().getUserid());
        params.add("type", "total");

        HttpUtils.getInstance().interfaceapi("rankinglist/person?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                isContributionGet = true;
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ContributionResponse>() {
                    }.getType();
                    ContributionResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
                        // The clear runs only on a success code. A failed API call therefore keeps
                        // the previous avatars, while a successful empty result empties the row.
                        mContributionItems.clear();
                        if (!CommonUtil.isEmpty(items)) {
                            // Keeps at most three entries. Five returned items give size 3 and
                            // copy indices 0 to 2; two items give size 2.
                            int size = items.size() >= 3 ? 3 : items.size();
                            for (int i = 0; i < size; i++) {
                                mContributionItems.add(items.get(i));
                            }
                        }
                        // This runs even when the list was just cleared to empty, so stale avatars
                        // are removed from the row.
                        mContributionAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                isContributionGet = true;
                checkAllGet();
            }
        });

    }

    private void checkAllGet() {
        // Trace: the detail callback arrives first, so isUserInfoGet is true and isContributionGet
        // is false, and nothing happens. The contribution callback then makes both true, which
        // finishes the header and resets both flags for the next pull.
        if (isUserInfoGet && isContributionGet) {
            stopRefresh();
            isContributionGet = false;
            isUserInfoGet = false;
        }

    }

    private void showInfoHandler() {
        // Message 1 makes showInfo run on the Handler's thread instead of the caller's.
        mHandler.sendEmptyMessage(1);
    }

    private void showInfo() {
        // Reads App's current user rather than any response. The view therefore shows whatever was
        // last stored there.
        UserInfo userInfo = App.getApp().getUserInfo();
        tv_cost.setText(userInfo.getTotalcost());
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));

        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }

        // The label in front of the user number is chosen by isLianghao.
        if (userInfo.isLianghao()) {
            tv_numbertype.setText("靓号:");
        } else {
            tv_numbertype.setText("恋狗号:");
        }
        tv_number.setText(userInfo.getUserNumber());
        tv_nick.setText(userInfo.getNickName());

        // The level comes from a local table keyed by rank id. An unknown rank returns null, and
        // the badge is made INVISIBLE, so it keeps its layout space.
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());

        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            levelRL.setVisibility(View.VISIBLE);
            Utils.showImage(getContext(), iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }

        // getVip_util is scaled by 1000 into milliseconds before it is compared with
        // CommonUtil.getCurrentMS. The long literal keeps the product in long arithmetic.
        long viptime = userInfo.getVip_util() * 1000L;
        // A zero or negative value means no VIP time. A positive value shows the badge only while
        // the expiry is still ahead of now; once it has passed, the badge is hidden.
        if (viptime > 0) {
            long current = CommonUtil.getCurrentMS();
            if (viptime - current > 0) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        } else {
            iv_isvip.setVisibility(View.GONE);
        }

        // The counts are converted to text, so a numeric count is never read by setText(int) as a
        // string resource id.
        tv_fannum.setText(String.valueOf(userInfo.getFannum()));
        tv_favnum.setText(String.valueOf(userInfo.getFavnum()));
        tv_balance.setText(App.getApp().getUserInfo().getBalance());
    }


    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Sends message 0, so pullView.headFinish runs on the Handler's thread.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * MAIN thread mode delivers the event on the main thread whichever thread posted it, so
     * showInfo can touch views safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        showInfo();
    }

    /**
     * Binds each item of the shared contributor list to one avatar view. Nothing else from the
     * item is displayed.
     */
    private class ContributionAdapter extends BaseAdapter<ContributionHolder, ContributionResponse.ContributionItem> {

        public ContributionAdapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Passing false with the parent leaves attaching the inflated view to the
            // RecyclerView.
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
        }

        @Override
        protected ContributionHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ContributionHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ContributionHolder holder, int position) {
            ContributionResponse.ContributionItem item = getItem(position);
            ContributionResponse.User user = item.getConsumer();
            // The avatar URL is built from the consumer's id and avatar update time. An item whose
            // consumer is null would throw here.
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
        }
    }


    /**
     * iv_avatar is read in afterBindViewHolder, but this constructor itself only passes the item
     * view to super and assigns nothing.
     */
    private class ContributionHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        public ContributionHolder(View itemView) {
            super(itemView);
        }
    }


}
