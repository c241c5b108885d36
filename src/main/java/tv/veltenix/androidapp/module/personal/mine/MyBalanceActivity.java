/*
 * Shows the coin balance and recharges one of six fixed yuan amounts. The adapter lists the
 * amounts in three columns and records the tapped index in mSelected, which the charge button
 * reads. Only onUserInfoChanged sets the balance label. It is called directly on open and then by
 * EventBus whenever a UserInfo is posted, including the post getUserInfo makes after a successful
 * charge. The subscription lasts from afterOnCreate to onDestroy.
 */
package tv.veltenix.androidapp.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * The coin balance and recharging: pick an amount in yuan (coins at App.RMB_XNB per yuan), then
 * "立即充值" charges it (charge/ll/android?) and the balance is read again.
 */
public class MyBalanceActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_balance)
    private TextView tv_balance;
    @Inject(R.id.rv_amount)
    private RecyclerView rv_amount;
    @Inject(R.id.tv_charge)
    private TextView tv_charge;

    /**
     * Amounts in yuan, addressed by index through mSelected.
     */
    private ArrayList<Integer> mAmounts = new ArrayList<>(Arrays.asList(6, 30, 98, 298, 588, 998));
    /**
     * Index into mAmounts. It starts at the first amount, so the button charges 6 if nothing has
     * been tapped.
     */
    private int mSelected = 0;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mybalance);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_charge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_charge:
                charge(mAmounts.get(mSelected));
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered before the first display, so later posts from this or any other screen update
        // the balance.
        EventBus.getDefault().register(this);
        mAdapter = new Adapter(this, mAmounts);
        rv_amount.setLayoutManager(new GridLayoutManager(this, 3));
        rv_amount.setAdapter(mAdapter);
        // Shows the cached balance right away, without waiting for an event.
        onUserInfoChanged(App.getApp().getUserInfo());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posts, which the view update
     * needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        tv_balance.setText(userInfo.getBalance());
    }

    private void charge(int money) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The amount is sent in yuan, not coins.
        params.add("money", String.valueOf(money));
        HttpUtils.getInstance().interfaceapi("charge/ll/android?").params(params).executePost(new HttpUtils.HttpListener() {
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
                        showToastShort("充值成功");
                        // The balance label is not set here; getUserInfo's post reaches
                        // onUserInfoChanged.
                        getUserInfo();
                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("充值失败");
                }
            }
        });
    }

    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String body) {
                try {
                    UserDetailResponse response = new Gson().fromJson(body, UserDetailResponse.class);
                    // The post goes to every registered subscriber, this activity included.
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS) && saveUserInfo(response)) {
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_coin)
        private TextView tv_coin;
        @Inject(R.id.tv_money)
        private TextView tv_money;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, Integer> {
        public Adapter(Context context, ArrayList<Integer> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_charge_amount, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            int money = getItem(position);
            // Coins shown are yuan times RMB_XNB, truncated; e.g. with a rate of 10, 30 yuan reads
            // 300.
            holder.tv_coin.setText((long) (money * App.getApp().RMB_XNB) + "金币");
            holder.tv_money.setText("￥" + money);
            // Only the cell at mSelected is drawn as chosen.
            holder.itemView.setSelected(position == mSelected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding every cell after the change clears the old selection and marks the
                    // new one.
                    mSelected = position;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
