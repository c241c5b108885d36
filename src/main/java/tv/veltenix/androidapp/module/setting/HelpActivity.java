/*
 * Fetches the help topics once, when the activity is created, into a list that the inner Adapter
 * renders as one title per row. A tap on a row opens WebViewActivity with a page URL built from
 * NetConfig.HOST and the topic's id, and passes the topic title as the screen title. There is no
 * paging or refresh, so the list holds only what the single request returned.
 */
package tv.veltenix.androidapp.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.setting.HelpListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

/**
 * The help topics (help/list?); a tap opens the topic's help page.
 */
public class HelpActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_help)
    private RecyclerView rv_help;

    /**
     * Shared with the adapter; the request callback appends to it and then notifies the adapter.
     */
    private ArrayList<HelpListResponse.Item> mItems;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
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
        mItems = new ArrayList<>();
        mAdapter = new Adapter(this, mItems);
        rv_help.setLayoutManager(new LinearLayoutManager(this));
        rv_help.setAdapter(mAdapter);
        rv_help.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
        showBbProgress();
        // The request sends no parameters; a network failure only shows a toast and leaves the
        // list empty.
        HttpUtils.getInstance().interfaceapi("help/list?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    HelpListResponse response = new Gson().fromJson(body, HelpListResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        if (!CommonUtil.isEmpty(response.getData())) {
                            // Appending without clearing is enough because this request runs only
                            // once for each activity.
                            mItems.addAll(response.getData());
                        }
                        // Called even when no topics came back, so the list stays empty without an
                        // error toast.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    // A body that fails to parse is only logged, and the progress dialog was
                    // already dismissed above.
                    LogDebug.e(e);
                }
            }
        });
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_title)
        private TextView tv_title;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds each help topic to a single-title row and opens its page on tap.
     */
    private class Adapter extends BaseAdapter<Holder, HelpListResponse.Item> {
        public Adapter(Context context, ArrayList<HelpListResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_help, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Kept final so that the click listener created below can capture the topic of this
            // binding.
            final HelpListResponse.Item item = getItem(position);
            holder.tv_title.setText(item.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
                    // The topic id and a fixed type flag form the query, e.g. id 7 gives
                    // "help_page.php?id=7&type=new" after HOST.
                    intent.putExtra("url", NetConfig.HOST + "iumobile_beibei/apis/help_page.php?id=" + item.getId() + "&type=new");
                    intent.putExtra("title", item.getTitle());
                    startActivity(intent);
                }
            });
        }
    }
}
