/*
 * Lists the user's haoma items from users/haoma in a two-column grid and handles two actions on
 * them. Activating and renewing items both go through HTTP callbacks. The adapter and every
 * callback share mHaoMas, which is updated in place. After each list load or activation,
 * checkShowXufei recomputes the active item and posts a message to mHandler, which shows or hides
 * tv_plus. Tapping a card activates that item and marks it locally as the only active one. Tapping
 * tv_plus opens a confirm dialog to renew the active item; a successful renewal refreshes the user
 * details and reloads the list.
 */
package tv.veltenix.androidapp.module.personal.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.personal.MyLiangHaoResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;

/**
 * Description: 我的靓号列表
 */
public class MyLiangHaoListActivity extends BaseActivity {


    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_lianghaolist)
    private RecyclerView rv_lianghaolist;
    @Inject(R.id.tv_plus)
    private TextView tv_plus;

    /**
     * The adapter is given this same instance in initList, so updates must mutate it (clear,
     * addAll, setActive) rather than assign a new list, or the grid would stop reflecting changes.
     */
    private ArrayList<MyLiangHaoResponse.Item> mHaoMas;
    private Adapter mAdapter;
    /**
     * Built lazily on first use and then reused; only its tip text and confirm listener are
     * replaced on each showing.
     */
    private ConfirmDialog mXufeiDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * visibility changes posted here run there. Message 0 shows tv_plus and message 1 hides it;
     * INVISIBLE keeps its layout space. Any other code is ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    tv_plus.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_plus.setVisibility(View.INVISIBLE);
                    break;
                default:break;
            }

        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylianghaolist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_plus:
                // Renewal always targets the first active item; if none is active the tap does
                // nothing.
                MyLiangHaoResponse.Item valid = getValidHaoma();
                if(valid!=null) {
                    showXufeiDialog(valid);
                }
                break;
            default:break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both pull header and footer are off, so the list is only reloaded by code, never by a
        // pull gesture.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        // initList must run before the query, because the success callback writes into mHaoMas and
        // notifies mAdapter.
        initList();
        showBbProgress();
        queryUserLianghao();
    }

    private void initList() {
        mHaoMas = new ArrayList<>();
        mAdapter = new Adapter(this, mHaoMas);
        rv_lianghaolist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 2));
        rv_lianghaolist.setAdapter(mAdapter);

    }

    /**
     * Any outcome (network error, server error code, parse failure or success) ends by dismissing
     * the progress indicator and re-running checkShowXufei against whatever mHaoMas now holds.
     */
    private void queryUserLianghao(){
        HttpUtils.getInstance().interfaceapi("users/haoma?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
                checkShowXufei();
            }

            @Override
            public void onHttpSuccess(String response) {
                try{
                    Gson gson = new Gson();
                    MyLiangHaoResponse result = gson.fromJson(response, MyLiangHaoResponse.class);
                    // A null body or a missing api_code makes this line throw; the catch turns
                    // that into the failure toast.
                    if(result.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                        ArrayList<MyLiangHaoResponse.Item> haomas = result.getData();
                        // Clearing first makes each load a full replacement; a null or empty data
                        // field leaves the grid empty.
                        mHaoMas.clear();
                        if(!CommonUtil.isEmpty(haomas)){
                            mHaoMas.addAll(haomas);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }else{
                        showToastShort(result.getApi_msg());
                    }
                }catch (Exception e){
                    LogDebug.e(e);
                    showToastShort("查询靓号列表失败");
                }
                dismissBbProgress();
                checkShowXufei();
            }
        });
    }

    /**
     * Linear scan that returns the first item with active == 1, or null if the list is empty or
     * has no active item.
     */
    private MyLiangHaoResponse.Item getValidHaoma(){
        MyLiangHaoResponse.Item valid = null;
        for(MyLiangHaoResponse.Item haoma : mHaoMas){
            if(haoma.getActive() == 1){
                valid = haoma;
                break;
            }
        }
        return valid;
    }

    /**
     * The confirm listener is reset on every call, so confirming always renews the item passed
     * most recently. Example: haoma "8888", aging 1, aging_unit "年" and price 500 give the tip
     * "给靓号8888续费1个年\n花费：500个金币".
     */
    private void showXufeiDialog(final MyLiangHaoResponse.Item valid) {
        if(mXufeiDialog==null){
            mXufeiDialog = new ConfirmDialog(this);
            mXufeiDialog.setTitle("靓号续费");
            mXufeiDialog.setConfirm("确认续费");
        }
        mXufeiDialog.setTip("给靓号"+valid.getHaoma()+"续费"+valid.getHaoma_info().getAging()+"个"+valid.getHaoma_info().getAging_unit()+"\n花费："+valid.getHaoma_info().getPrice()+"个金币");
        mXufeiDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                xufei(valid.getId());
            }
        });
        mXufeiDialog.show();
    }

    /**
     * Sends a POST to haoma/renew/{id}? with an empty parameter set. On success it starts two
     * follow-up requests: a user-detail refresh and a list reload.
     */
    private void xufei(String haomaid){
        showBbProgress();
        HttpUtils.RequestParam params= new HttpUtils.RequestParam();

        HttpUtils.getInstance().interfaceapi("haoma/renew/"+haomaid+"?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String response) {
                Type type;
                try{
                    type = new TypeToken<ResponseResult>(){}.getType();
                    Gson gson = new Gson();
                    ResponseResult result = gson.fromJson(response, type);
                    if(result.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                        showToastShort("续费成功");
                        // queryUserLianghao does not show the progress indicator itself; the
                        // dismiss below runs as soon as this callback finishes.
                        getUserInfo();
                        queryUserLianghao();
                    }else {
                        showToastShort(result.getApi_msg());
                    }
                }catch (Exception e){
                    LogDebug.e(e);
                    showToastShort("购买失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Fetches the logged-in user's details. Failures are ignored without a message. Only when
     * saveUserInfo reports true is App's stored user info posted on the default EventBus for any
     * subscribers.
     */
    private void getUserInfo(){
        HttpUtils.getInstance().interfaceapi("users/detail/"+ App.getApp().getUserInfo().getUserid()+"?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String response) {
                try{
                    Gson gson = new Gson();

                    Type type = new TypeToken<UserDetailResponse>(){}.getType();
                    UserDetailResponse user = gson.fromJson(response, type);
                    if(user.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                        if(saveUserInfo(user)){
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                }catch (Exception e){
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * tv_plus is shown only when there is an active item and its price is above 0. Unpriced items
     * are shown as 永久 in the grid and get no renewal button.
     */
    private void checkShowXufei() {
        MyLiangHaoResponse.Item valid = getValidHaoma();
        if(valid!=null && valid.getHaoma_info().getPrice()>0){
            mHandler.sendEmptyMessage(0);
        }else{
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Asks the server to activate the tapped item with a GET, then updates local state without
     * reloading. It clears every item's flag and sets only this one, so at most one item is active
     * locally. Tapping the already active card sends the request again.
     */
    private void activeHaoma(final MyLiangHaoResponse.Item item){
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("users/haoma/active/"+item.getId()+"?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String response) {
                try{
                    Gson gson = new Gson();
                    ResponseResult result = gson.fromJson(response, ResponseResult.class);
                    if(result.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                        showToastShort("该靓号已被激活");
                        for(MyLiangHaoResponse.Item old : mHaoMas){
                            old.setActive(0);
                        }
                        item.setActive(1);
                        mAdapter.notifyDataSetChangedHandler();
                    }else{
                        showToastShort(result.getApi_msg());
                    }
                }catch (Exception e){
                    LogDebug.e(e);
                    showToastShort("激活失败");
                }
                dismissBbProgress();
                checkShowXufei();
            }
        });
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.tv_haoma)
        private TextView tv_haoma;
        @Inject(R.id.tv_day)
        private TextView tv_day;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds the shared mHaoMas to item_mylianghaolist cards; a tap on a card calls activeHaoma.
     */
    private class Adapter extends BaseAdapter<Holder, MyLiangHaoResponse.Item>{


        public Adapter(Context context, ArrayList<MyLiangHaoResponse.Item> objects) {
            super(context, objects);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_mylianghaolist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new Holder(view);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Each card is half the screen width wide and half that tall. For example, a 1080 px
            // wide screen gives 540 × 270 px cards.
            DisplayMetrics metrics = CommonUtil.getDisplayMetrics(getContext());
            int width = metrics.widthPixels/2;
            holder.itemView.getLayoutParams().width = width;
            holder.itemView.getLayoutParams().height = width/2;
            final MyLiangHaoResponse.Item item = getItem(position);
            // Selected state marks the active item so the card background can distinguish it.
            holder.itemView.setSelected(item.getActive()==1);
            if(item.getHaoma_info().getPrice()>0) {
                String expiration = item.getExpiration();
                if(CommonUtil.isEmpty(expiration)){
                    // An empty expiration is replaced with the formatted epoch, which parses back
                    // to a time in the past and so shows 0天.
                    expiration = CommonUtil.formatDate(0L, "yyyy-MM-dd HH:mm:ss");
                }
                long expiration_ms = CommonUtil.formatDate(expiration, "yyyy-MM-dd HH:mm:ss");
                long current_ms = CommonUtil.getCurrentMS();
                // Integer division truncates toward zero. For example, 36 hours left is
                // 129,600,000 ms, and dividing by 86,400,000 gives 1 day. The divisor fits in an
                // int.
                long days = (expiration_ms-current_ms)/(1000*60*60*24);
                // An expired item would give a negative count; it is clamped so the card shows 0天.
                if(days<0){
                    days=0;
                }
                holder.tv_day.setText(String.valueOf(days)+"天");
            }else{
                holder.tv_day.setText("永久");
            }
            holder.tv_haoma.setText(item.getHaoma());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeHaoma(item);
                }
            });
        }

    }
}
