/*
 * Shows the user's withdrawal records in a paged list, loading 15 entries per request from the
 * withdraw/list endpoint. afterOnCreate builds the adapter over the shared mRecords list and runs
 * a first query under a progress spinner. Pull-down resets to page 0 and pull-up asks for the page
 * after the rows already held; both go through queryWithDrawRecord. currentMode is set before each
 * request and tells the callbacks whether to replace or append rows and whether to close the
 * spinner, the header or the footer. After each response, success or failure, the footer pull is
 * re-enabled or disabled from the number of rows held.
 */
package tv.veltenix.androidapp.module.personal.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.withdraw.WithDrawRecordResponse;
import tv.veltenix.androidapp.util.HttpUtils;

public class WithDrawRecordActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_record)
    private RecyclerView rv_record;
    /**
     * Request modes: MODE_QUERY is the first load under the spinner, MODE_REFRESH is a pull on the
     * header, and MODE_LOADMORE is a pull on the footer.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Zero-based page index, sent as "page". pageNum is the page size, sent as "num", and it is
     * also the divisor in the footer rule.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    private int currentMode = MODE_QUERY;

    /**
     * Closes whichever pull animation is running. Message 0 is sent only by stopRefreshOrLoad,
     * which is called only outside MODE_QUERY, so the else branch covers MODE_LOADMORE.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private ArrayList<WithDrawRecordResponse.Item> mRecords;
    private Adapter mRecordAdapter;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_withdrawrecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh always asks for the first page again; its result replaces the whole
                // list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryWithDrawRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page index comes from the rows held. For example, 30 rows / 15 gives
                // page 2, the third page. The footer is enabled only when the count is an exact
                // multiple of pageNum, so this division has no remainder.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryWithDrawRecord();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list and adapter must exist before the first query, because its callback writes into
        // mRecords and notifies the adapter.
        initList();
        showBbProgress();
        queryWithDrawRecord();

    }

    private void initList() {
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(this, mRecords);
        rv_record.setLayoutManager(new LinearLayoutManager(this));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    private void queryWithDrawRecord() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("withdraw/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A failed request leaves mRecords as it was, but it still ends the spinner or the
                // pull animation and recomputes the footer rule from the current count.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                // The footer pull is allowed only after a full page. For example, 15 or 30 rows
                // enable it, while 22 rows (a short last page) or 0 rows disable it.
                if (((mRecords.size() % pageNum) == 0) && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<WithDrawRecordResponse>() {
                    }.getType();
                    WithDrawRecordResponse responseResult = gson.fromJson(body, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<WithDrawRecordResponse.Item> records = responseResult.getData();
                        // The first query and a refresh replace the list; only load-more appends
                        // to it. A response whose api_code is not success changes nothing.
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        if (!CommonUtil.isEmpty(records)) {
                            mRecords.addAll(records);
                        }

                        mRecordAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    // A parse failure is only logged. The code below still runs, so the spinner or
                    // the pull animation is still closed.
                    LogDebug.e(e);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                if (((mRecords.size() % pageNum) == 0) && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_shell)
        public TextView tv_shell;
        @Inject(R.id.tv_status)
        public TextView tv_status;
        @Inject(R.id.tv_time)
        public TextView tv_time;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, WithDrawRecordResponse.Item> {
        public Adapter(Context context, ArrayList<WithDrawRecordResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_withdrawrecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            WithDrawRecordResponse.Item item = getItem(position);
            // Status 1 and status 0 each get their own label; any other value falls to the third
            // label.
            if (item.getStatus() == 1) {
                holder.tv_status.setText("提现成功");
            } else if (item.getStatus() == 0) {
                holder.tv_status.setText("提现中");
            } else {
                holder.tv_status.setText("提现失败");
            }
            // created_at is read as a count of seconds and scaled to milliseconds before
            // formatting. For example, "1500000000" becomes 1500000000000.
            holder.tv_time.setText(CommonUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.tv_shell.setText(item.getAmount());
        }

    }
}
