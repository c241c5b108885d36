/*
 * Loads the user's mounts once on open into mHorses, which the adapter shows in two columns with
 * each mount's remaining days. Tapping a mount that is not active calls activeHorse. On success
 * every mount in the list is marked inactive and the tapped one active, so the local list keeps
 * exactly one active mount without reloading. The empty notice is decided after each load reply
 * that reaches onHttpSuccess.
 */
package tv.veltenix.androidapp.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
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
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.personal.MyHorseResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

/**
 * The user's mounts (users/horse?) in two columns with the days left; a tap rides that mount
 * (users/horse/active/{id}?).
 */
public class MyHorseListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_horselist)
    private RecyclerView rv_horselist;
    @Inject(R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Shared with the adapter. The initial load fills it once, and activeHorse changes its items'
     * active flags.
     */
    private ArrayList<MyHorseResponse.Item> mHorses;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myhorselist);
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
        mHorses = new ArrayList<>();
        mAdapter = new Adapter(this, mHorses);
        // Two columns, with a layout manager that measures its own height.
        rv_horselist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 2));
        rv_horselist.setAdapter(mAdapter);
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("users/horse?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    MyHorseResponse response = new Gson().fromJson(body, MyHorseResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        if (!CommonUtil.isEmpty(response.getData())) {
                            // Appended without clearing, since this load runs only once per
                            // activity.
                            mHorses.addAll(response.getData());
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("查询座驾列表失败");
                }
                // Runs after success, a failed api code and a parse error alike, so an empty list
                // shows the notice in each case; onException leaves it unchanged.
                tv_empty.setVisibility(mHorses.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void activeHorse(final MyHorseResponse.Item item) {
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("users/horse/active/" + item.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    ResponseResult result = new Gson().fromJson(body, ResponseResult.class);
                    if (result.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("该座驾已启用");
                        // Clears every flag before setting the chosen one, so the previous mount
                        // stops showing as in use.
                        for (MyHorseResponse.Item horse : mHorses) {
                            horse.setActive(0);
                        }
                        item.setActive(1);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("启用失败");
                }
            }
        });
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_car)
        private ImageView iv_car;
        @Inject(R.id.tv_name)
        private TextView tv_name;
        @Inject(R.id.tv_day)
        private TextView tv_day;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, MyHorseResponse.Item> {
        public Adapter(Context context, ArrayList<MyHorseResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_myhorselist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final MyHorseResponse.Item item = getItem(position);
            // An active value of 1 marks the mount in use, and its cell is drawn as selected.
            holder.itemView.setSelected(item.getActive() == 1);
            // Name and image are set only when horse info is present.
            if (item.getHorse_info() != null) {
                holder.tv_name.setText(item.getHorse_info().getName());
                Utils.showImage(getContext(), holder.iv_car, 150, 150, NetConfig.getImageUrl(item.getHorse_info().getImages()));
            }
            long left = 0;
            if (!CommonUtil.isEmpty(item.getExpiration())) {
                // Milliseconds until expiry divided by the milliseconds in a day. Integer division
                // truncates, so 36 hours left shows as 1 day.
                left = (CommonUtil.formatDate(item.getExpiration(), "yyyy-MM-dd HH:mm:ss") - CommonUtil.getCurrentMS()) / (1000L * 60 * 60 * 24);
            }
            // An expiry already passed gives a negative count, shown as 0; a missing expiry also
            // shows 0.
            holder.tv_day.setText((item.getActive() == 1 ? "使用中 · " : "") + "剩余" + Math.max(0, left) + "天");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the mount already in use sends no request.
                    if (item.getActive() != 1) {
                        activeHorse(item);
                    }
                }
            });
        }
    }
}
