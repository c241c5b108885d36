/*
 * Shows the platform-wide rankings on two boards, each with three periods. getList pages the
 * senders' or receivers' endpoint for the current period into one shared mUsers list, which is
 * drawn by whichever of two RankAdapter instances is attached. Board and period tabs go through
 * reload, which restarts at page 0 and shows the spinner; pull to refresh and load more set pageNo
 * and loadMore directly. Each answer, even a failed or discarded one, ends with a message to
 * mHandler, which closes loading and decides whether another page may be pulled.
 */
package tv.veltenix.androidapp.module.ranking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ranklist.ContributionResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * The platform rankings from the live tab: the senders' board (rankinglist/platform) and the
 * receivers' board (rankinglist/plateformreceive), each by day, month or in total, with pull to
 * refresh and load more.
 */
public class RankListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_receive)
    private TextView tv_receive;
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

    private static final String[] TYPES = {"day", "month", "total"};
    /**
     * Chooses which endpoint getList calls and which adapter counts as current. switchBoard
     * changes it together with the attached adapter.
     */
    private boolean mReceiveBoard = false;
    /** 0 day, 1 month, 2 total. */
    private int type = 0;
    private int pageNo = 0;
    private boolean loadMore;
    /**
     * One list backs both adapters, so clearing it empties whichever board is attached.
     */
    private ArrayList<ContributionResponse.ContributionItem> mUsers;
    /**
     * The two adapters differ only in their label, sent or received, so switching boards swaps
     * adapters instead of rebuilding one.
     */
    private ContributionListActivity.RankAdapter mSendAdapter;
    private ContributionListActivity.RankAdapter mReceiveAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_ranklist);
    }

    @Override
    protected void initViews() {
        // The screen starts on the senders' board by day, matching mReceiveBoard false and type 0.
        ContributionListActivity.selectTab(tv_send, tv_send, tv_receive);
        ContributionListActivity.selectTab(tv_day, tv_day, tv_month, tv_total);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                pageNo = 0;
                loadMore = false;
                getList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // Same paging rule as the personal board; for example, 15 rows loaded ask for page
                // 1.
                pageNo = mUsers.size() / ContributionListActivity.PAGE_NUM;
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
            case R.id.tv_send:
                switchBoard(false);
                break;
            case R.id.tv_receive:
                switchBoard(true);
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
        mUsers = new ArrayList<>();
        mSendAdapter = new ContributionListActivity.RankAdapter(this, mUsers, "共送出", "积分");
        mReceiveAdapter = new ContributionListActivity.RankAdapter(this, mUsers, "共收到", "积分");
        rv_users.setLayoutManager(new LinearLayoutManager(this));
        rv_users.setAdapter(mSendAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
        showBbProgress();
        getList();
    }

    /**
     * Clears the rows and attaches the other adapter before reloading, so the old board's rows are
     * not shown under the new label.
     */
    private void switchBoard(boolean receive) {
        mReceiveBoard = receive;
        ContributionListActivity.selectTab(receive ? tv_receive : tv_send, tv_send, tv_receive);
        mUsers.clear();
        rv_users.setAdapter(receive ? mReceiveAdapter : mSendAdapter);
        reload();
    }

    /**
     * Keeps the current board and reloads it for the new period.
     */
    private void switchType(int newType, TextView tab) {
        type = newType;
        ContributionListActivity.selectTab(tab, tv_day, tv_month, tv_total);
        reload();
    }

    private void reload() {
        pageNo = 0;
        loadMore = false;
        showBbProgress();
        getList();
    }

    private void getList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(ContributionListActivity.PAGE_NUM));
        // Unlike the personal board, no user id is sent.
        params.add("type", TYPES[type]);
        final boolean append = loadMore;
        // The adapter is captured at request time and compared with the current one when the
        // answer comes. Example: tapping the receive tab while a send page is loading makes the
        // send answer fail that check, so it leaves mUsers untouched.
        final ContributionListActivity.RankAdapter adapter = mReceiveBoard ? mReceiveAdapter : mSendAdapter;
        HttpUtils.getInstance().interfaceapi(mReceiveBoard ? NetConfig.ranklistreceive : NetConfig.ranklistsend)
                .params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    ContributionResponse response = new Gson().fromJson(result, ContributionResponse.class);
                    // An answer for a board no longer shown is dropped.
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS) && adapter == (mReceiveBoard ? mReceiveAdapter : mSendAdapter)) {
                        if (!append) {
                            mUsers.clear();
                        }
                        if (!CommonUtil.isEmpty(response.getData())) {
                            mUsers.addAll(response.getData());
                        }
                        adapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // Sent for every answer, including one dropped by the board check.
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Ends the loading (progress, pull header or footer) and allows a further page only after a
     * full one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message closes loading; msg.what is not checked.
            dismissBbProgress();
            if (loadMore) {
                pullView.footFinish();
            } else {
                pullView.headFinish();
            }
            pullView.setCanPullFoot(mUsers.size() != 0 && mUsers.size() % ContributionListActivity.PAGE_NUM == 0);
        }
    };
}
