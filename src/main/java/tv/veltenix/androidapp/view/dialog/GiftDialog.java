/*
 * Fills the gift grid from a cached list first and then from the server, both through setGifts,
 * which refills mGifts in place and keeps the chosen gift by id. send reads the chosen gift, the
 * count picked in the pop-up and the receiver from setUserid, checks the cached balance, and then
 * hands the gift to the listener. Between onStart and onStop the dialog is registered on EventBus,
 * so balance posts, including the UserInfo that getBalance posts after a successful reload, redraw
 * the balance label.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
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

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.entity.event.FHBEvent;
import tv.veltenix.androidapp.module.personal.mine.MyBalanceActivity;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.room.GiftListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.pop.SendGiftNumPop;

/**
 * 送礼物: a bottom sheet with the gift grid, the balance, the count (SendGiftNumPop), send and the
 * way to a red packet (FHBEvent, the room opens FHBDialog). The room sends through the listener;
 * the balance is reloaded from the server on each show and shown again whenever the room posts
 * this dialog or the user info on EventBus while it shows.
 */
public class GiftDialog extends BaseDialog {
    @Inject(R.id.rv_gift)
    private RecyclerView rv_gift;
    @Inject(R.id.tv_yue)
    private TextView tv_yue;
    @Inject(R.id.tv_charge)
    private TextView tv_charge;
    @Inject(R.id.tv_num)
    private TextView tv_num;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_hongbao)
    private TextView tv_hongbao;

    /**
     * The adapter reads this list; setGifts clears and refills it, and the final field means it is
     * never replaced.
     */
    private final ArrayList<GiftListResponse.Gift> mGifts = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Null until a gift is tapped or kept by setGifts. select and setGifts keep it the only gift
     * in mGifts whose selected flag is set.
     */
    private GiftListResponse.Gift mSelected;
    /**
     * Starts at 1 and changes only through the count pop-up, so the chosen count survives closing
     * and reopening the dialog.
     */
    private int mCount = 1;
    /**
     * Passed to the listener as it is, and null if setUserid was never called.
     */
    private String mUserid;
    private SendGiftNumPop mNumPop;
    private Listener listener;

    public GiftDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_gift);
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0.0f, Gravity.BOTTOM);
        // Tapping outside the sheet closes it.
        setCanceledOnTouchOutside(true);
        mAdapter = new Adapter(getContext(), mGifts);
        // The grid has four gifts per row.
        rv_gift.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_gift.setAdapter(mAdapter);
    }

    @Override
    protected void onSetListener() {
        tv_charge.setOnClickListener(this);
        tv_num.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_hongbao.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The cached list is shown at once, and getGiftList replaces it if the server returns a
        // non-empty list.
        setGifts(App.getApp().getGiftListFromPreference());
        getGiftList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The stored balance is shown first, and getBalance then refreshes it from the server.
        showBalance();
        getBalance();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Posted by the room after my balance changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToRefreshBalance(GiftDialog dialog) {
        showBalance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        showBalance();
    }

    private void showBalance() {
        // When tv_yue is null, nothing is drawn.
        if (tv_yue != null) {
            String balance = App.getApp().getUserInfo().getBalance();
            // A null or empty balance is shown as "0".
            tv_yue.setText(CommonUtil.isEmpty(balance) ? "0" : balance);
        }
    }

    private void getBalance() {
        // The request fetches the signed-in user's detail by user id.
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    UserDetailResponse response = new Gson().fromJson(result, UserDetailResponse.class);
                    // The && means saveUserInfo runs only on a success code, and the UserInfo is
                    // posted only when saveUserInfo returns true; this dialog's onUserInfoChanged
                    // receives that post.
                    if (NetConfig.CODE_SUCCESS.equals(response.getApi_code()) && saveUserInfo(response)) {
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                } catch (Exception e) {
                    // On a parse failure the error is logged and the balance shown so far stays as
                    // it is.
                    LogDebug.e(e);
                }
            }
        });
    }

    private void getGiftList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The request asks for page 0 with up to 1000 gifts, so one page holds the whole list up
        // to that size.
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().interfaceapi(NetConfig.giftlist).params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    GiftListResponse response = new Gson().fromJson(result, GiftListResponse.class);
                    if (NetConfig.CODE_SUCCESS.equals(response.getApi_code())) {
                        // A successful but empty list keeps the current grid instead of clearing
                        // it.
                        if (!CommonUtil.isEmpty(response.getData())) {
                            setGifts(response.getData());
                        }
                    } else {
                        // On an error code the server's own message is shown.
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * Replaces the grid, keeping the chosen gift if it is still offered.
     */
    private void setGifts(ArrayList<GiftListResponse.Gift> gifts) {
        // The selection is carried over by id, not by object. For example, if gift "7" was chosen
        // and the new list also has a gift with id "7", that new object becomes mSelected;
        // otherwise nothing stays selected.
        String selectedId = mSelected == null ? null : mSelected.getId();
        mSelected = null;
        mGifts.clear();
        for (GiftListResponse.Gift gift : gifts) {
            // Every flag is rewritten, so a stale flag on a cached object does not survive. A null
            // id never matches, and with no earlier choice selectedId is null, so no gift is
            // selected.
            gift.setSelected(gift.getId() != null && gift.getId().equals(selectedId));
            if (gift.isSelected()) {
                mSelected = gift;
            }
            mGifts.add(gift);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void select(GiftListResponse.Gift gift) {
        // The old gift's flag is cleared, so only one row shows as chosen.
        if (mSelected != null) {
            mSelected.setSelected(false);
        }
        gift.setSelected(true);
        mSelected = gift;
        // A full refresh redraws both the row that lost the selection and the row that gained it.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_charge:
                startActivity(MyBalanceActivity.class);
                // The balance screen opens first, then the sheet closes.
                dismiss();
                break;
            case R.id.tv_num:
                showNumPop();
                break;
            case R.id.tv_send:
                send();
                break;
            case R.id.tv_hongbao:
                EventBus.getDefault().post(new FHBEvent());
                dismiss();
                break;
        }
    }

    private void showNumPop() {
        // The pop-up is built once; its listener updates both mCount and the label, so what send
        // uses matches what the label shows.
        if (mNumPop == null) {
            mNumPop = new SendGiftNumPop(getContext());
            mNumPop.setListener(new SendGiftNumPop.Listener() {
                @Override
                public void onSelected(int num) {
                    mCount = num;
                    tv_num.setText(String.valueOf(num));
                }
            });
        }
        mNumPop.showAsDropDown(tv_num);
    }

    private void send() {
        if (mSelected == null) {
            showToastShort("请选择礼物");
            return;
        }
        // The total is price times count; for example, price 10 with count 99 needs 990. A balance
        // that cannot be parsed, such as null or text that is not a number, is logged, and the
        // send goes ahead without the check.
        try {
            // The server has the last word; this only saves a call that must fail.
            if (mSelected.getPrice() * mCount > Double.parseDouble(App.getApp().getUserInfo().getBalance())) {
                showToastShort("余额不足");
                return;
            }
        } catch (Exception e) {
            LogDebug.e(e);
        }
        // A missing listener is treated the same as a refusal, and both show the not-live toast.
        if (listener == null || !listener.onSendGift(mSelected.getId(), mUserid, mCount)) {
            showToastShort("主播不在直播，暂时不能送礼物");
        }
    }

    /**
     * The user who receives the gifts.
     */
    public void setUserid(String userid) {
        mUserid = userid;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class Listener {
        /**
         * @return false if the gift cannot be sent now
         */
        public boolean onSendGift(String giftid, String toid, int count) {
            // The default refuses, so a listener that does not override this always leads to the
            // not-live toast.
            return false;
        }
    }

    private class Adapter extends BaseAdapter<Holder, GiftListResponse.Gift> {

        Adapter(Context context, ArrayList<GiftListResponse.Gift> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_gift, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final GiftListResponse.Gift gift = getItem(position);
            // An image is loaded only when the gift has an icon, with the URL built by
            // NetConfig.getGift.
            if (!CommonUtil.isEmpty(gift.getIcon())) {
                Utils.showImage(getContext(), holder.iv_gift, 100, 100, NetConfig.getGift(gift.getIcon()));
            }
            holder.tv_name.setText(gift.getName());
            // The price is shown with the coin unit appended.
            holder.tv_price.setText(gift.getPrice() + "金币");
            // Each bind sets the row's selected state from the gift's flag, so recycled rows do
            // not keep another gift's highlight.
            holder.itemView.setSelected(gift.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(gift);
                }
            });
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_gift)
        ImageView iv_gift;
        @Inject(R.id.tv_name)
        TextView tv_name;
        @Inject(R.id.tv_price)
        TextView tv_price;

        Holder(View itemView) {
            super(itemView);
        }
    }
}
