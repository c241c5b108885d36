/*
 * Confirms the purchase of one VIP plan and sends any id typed into et_number as bb_id. setVip
 * supplies the plan and may be called before or after creation, because both it and afterOnCreate
 * fill in the name and price. After a successful buy the dialog refreshes the logged-in user's
 * detail through getUserInfo and closes by sending message 0 to mHandler. A failed buy leaves the
 * dialog open and shows the server's message.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.shop.vip.VipListResponse;
import tv.veltenix.androidapp.util.HttpUtils;

public class VipBuyDialog extends BaseDialog {

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.tv_vip)
    private TextView tv_vip;
    @Inject(R.id.tv_price)
    private TextView tv_price;
    @Inject(R.id.contentLL)
    private LinearLayout contentLL;

    @Inject(R.id.et_number)
    private EditText et_number;
    private VipListResponse.Vip mVip;
    private String number;

    public VipBuyDialog(Context context) {
        super(context);
    }

    public VipBuyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VipBuyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_vipbuy);
    }

    @Override
    protected void initViews() {
        initWindow(0.8f, 0);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        // Registering contentLL makes the card consume its own taps; onClick has no case for it,
        // so those taps do nothing.
        contentLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                buy();
                break;
            case R.id.tv_cancel:
                cancel();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Covers the case where setVip ran before the views were injected.
        if (mVip != null) {
            tv_vip.setText(mVip.getName());
            tv_price.setText(mVip.getPrice());
        }
    }

    public void setVip(VipListResponse.Vip vip) {
        this.mVip = vip;
        // A null tv_vip means the views are not injected yet, so afterOnCreate will show the plan
        // later. Once the views exist, vip must be non-null here.
        if (tv_vip != null) {
            tv_vip.setText(mVip.getName());
            tv_price.setText(mVip.getPrice());
        }
    }

    /**
     * Needs mVip to be set, because its id forms the vip/buy/{id} path. The progress indicator is
     * shown first, and both callbacks dismiss it, including on failure.
     */
    private void buy() {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        number = et_number.getText().toString();
        // An empty field sends no bb_id at all rather than an empty value.
        if(!CommonUtil.isEmpty(number)){
            params.add("bb_id",number);
        }
        HttpUtils.getInstance().interfaceapi("vip/buy/" + mVip.getId() + "?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Type type = new TypeToken<ResponseResult>() {
                            }.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                showToastShort("购买成功");
                                // Refreshes the stored profile after the purchase, then asks
                                // mHandler to close the dialog.
                                getUserInfo();
                                mHandler.sendEmptyMessage(0);
                            } else {
                                showToastShort(responseresult.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("购买失败");
                        }
                        dismissBbProgress();
                    }
                });
    }

    /**
     * Message 0 cancels the dialog, and other what values are ignored. Built with the no-argument
     * constructor, it runs on the looper of the thread that creates the dialog.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:cancel();break;
            }
        }
    };

    /**
     * Reloads the logged-in user's own detail. When saveUserInfo returns true, the app's current
     * UserInfo is posted on EventBus. A network failure also closes the dialog, a non-success code
     * is ignored, and a parse error is only logged.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            UserDetailResponse responseResult = gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                if (saveUserInfo(responseResult)) {
                                    EventBus.getDefault().post(App.getApp().getUserInfo());
                                }
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                    }
                });
    }
}
