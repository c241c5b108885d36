/*
 * Screen that shows a user's withdrawal limits and balance, and sends a withdrawal only after the
 * user completes a share. On start it registers for EventBus, shows the stored points and calls
 * refreshInfo, which fetches the limits into fields and posts message 0 so mHandler redraws them
 * with showPoint. A successful share callback posts the amount that showPoint last computed. On
 * success it reloads the user detail, whose EventBus post redraws through onUserInfoChanged, and
 * reloads the limits. Failure codes lead to identity verification, account binding, a forced
 * logout, or a tip dialog.
 */
package tv.veltenix.androidapp.module.personal.exchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.Map;

import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.login.PreLoginActivity;
import tv.veltenix.androidapp.module.personal.verify.IdentityActivity;
import tv.veltenix.androidapp.module.setting.BindMobileActivity;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.withdraw.WithDrawInfoResponse;
import tv.veltenix.androidapp.pojo.withdraw.WithDrawResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.dialog.ShareOptionDialog;
import tv.veltenix.androidapp.view.dialog.TipDialog;

public class WithDrawActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.tv_remain)
    private TextView tv_remain;
    @Inject(R.id.tv_done)
    private TextView tv_done;
    @Inject(R.id.tv_rate)
    private TextView tv_rate;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.tv_total)
    private TextView tv_total;
    @Inject(R.id.tv_once)
    private TextView tv_once;
    @Inject(R.id.tv_maxcount)
    private TextView tv_maxcount;
    @Inject(R.id.tv_min)
    private TextView tv_min;
    @Inject(R.id.tv_max)
    private TextView tv_max;

    @Inject(R.id.tv_kefu)
    private TextView tv_kefu;
    @Inject(R.id.tv_withdrawrecord)
    private TextView tv_withdrawrecord;
    @Inject(R.id.tv_withdraw)
    private TextView tv_withdraw;
    @Inject(R.id.tv_exchange)
    private TextView tv_exchange;

    /**
     * Both dialogs are built lazily on first use and then reused, so their fixed setup runs once
     * per activity.
     */
    private TipDialog mTipDialog;
    private ShareOptionDialog mShareDialog;
    private UMShareAPI mUMShareAPI;

    /**
     * These hold the server's text as received until the first successful refreshInfo; showPoint
     * parses the two counts with Integer.parseInt, so they must stay decimal integer strings.
     */
    private String doneCount = "0";
    private String remainCount = "0";
    private String rate = "0%";

    /**
     * Limits from the withdraw-time response: the first is the points-per-unit divisor, and the
     * other two are compared against raw points, so they are in points too.
     */
    private int JF_TIXIAN;
    private int XNB_TI_MAX;
    private int XNB_TI_MIN;

    /**
     * Amount in units that showPoint computes and withDraw sends; it stays 0 until showPoint has
     * run.
     */
    private long withdraw = 0;

    /**
     * A withdrawal is sent only from onResult, so an error or cancel in the share dialog sends
     * nothing.
     */
    private UMShareListener mShareListener = new UMShareListener() {


        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // withDraw runs before the share is reported; the report's response is not read, so it
            // does not gate the withdrawal.
            withDraw();
            //分享成功
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Created without a Looper, so it uses the looper of the thread that builds the activity;
     * network callbacks route UI work through here. Message 1 carries the tip text in obj; message
     * 3 forces a logout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showPoint();
                    break;
                case 1:
                    // The tip dialog is created and titled once, and only its tip text changes on
                    // later messages.
                    if (mTipDialog == null) {
                        mTipDialog = new TipDialog(WithDrawActivity.this);
                        mTipDialog.setTitle("温馨提示");
                        mTipDialog.setConfirm("知道了");
                    }
                    mTipDialog.setTip(msg.obj.toString());
                    mTipDialog.show();
                    break;
                case 3:
                    // The account is cancelled and the app exited before the login screen opens,
                    // so the user starts again from a fresh sign-in.
                    App.getApp().cancelAccount(WithDrawActivity.this);
                    App.getApp().exitApplication();
                    startActivity(PreLoginActivity.class);
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_kefu.setOnClickListener(this);
        tv_withdrawrecord.setOnClickListener(this);
        tv_withdraw.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_kefu:
                SysUtil.callPhone(this, "01234567890");
                break;
            case R.id.tv_withdrawrecord:
                startActivity(WithDrawRecordActivity.class);
                break;
            // Withdraw opens the share dialog instead of withdrawing, so the request waits for
            // mShareListener.onResult.
            case R.id.tv_withdraw:
                showShareDialog();
                break;
            case R.id.tv_exchange:
                startActivity(ExchangeActivity.class);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; left registered, EventBus would keep this
        // finished activity and keep delivering UserInfo events to it.
        EventBus.getDefault().register(this);

        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        // Shows the cached points at once, before any request returns.
        tv_point.setText(App.getApp().getUserInfo().getPoint());

        // The progress indicator is dismissed in both refreshInfo callbacks, on success and on
        // network failure.
        showBbProgress();
        refreshInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void refreshInfo() {
        HttpUtils.getInstance().interfaceapi("withdraw-time?").executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    WithDrawInfoResponse response = gson.fromJson(string, WithDrawInfoResponse.class);
                    // A non-success code leaves the previous limits and counts in place and only
                    // shows the server message.
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        JF_TIXIAN = response.getJF_TIXIAN();
                        XNB_TI_MAX = response.getXNB_TI_MAX();
                        XNB_TI_MIN = response.getXNB_TI_MIN();
                        doneCount = response.getCount();
                        remainCount = response.getRemain();
                        // The tax rate is shown with a percent sign appended, so 5 becomes "5%".
                        rate = response.getTax_rate() + "%";
                        // Drawing goes through the handler instead of calling showPoint here.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("查询剩余提现次数失败");
                }
                // Runs after the try, so the progress indicator closes on parse failures and error
                // codes too.
                dismissBbProgress();
            }
        });
    }

    /**
     * Network errors and parse failures are silently dropped; the screen keeps its old figures.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid()
                + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // The event is posted only when saveUserInfo returns true; it reaches
                        // onUserInfoChanged here and any other subscriber.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        // showPoint divides by the limits; until they arrive their answer draws the figures.
        if (JF_TIXIAN != 0) {
            showPoint();
        }
    }

    /**
     * Worked example with divisor 100, min 1000 and max 50000: 2350 points shows total 23 and a
     * single withdrawal of 23; 60000 points gives 500 (the max); 500 points gives 0. Min and max
     * are shown as 10 and 500.
     */
    private void showPoint() {
        tv_done.setText(doneCount);
        tv_remain.setText(remainCount);
        tv_rate.setText(rate);

        String pointstring = App.getApp().getUserInfo().getPoint();
        tv_point.setText(pointstring);
        // The stored point value must be a decimal integer string, or parseLong throws.
        long point = Long.parseLong(pointstring);
        tv_total.setText(String.valueOf(point / JF_TIXIAN));
        // Points above the max are capped to the max, points below the min give nothing, and
        // anything in between uses every whole unit the points buy.
        if (point > XNB_TI_MAX) {
            withdraw = XNB_TI_MAX / JF_TIXIAN;
        } else {
            if (point < XNB_TI_MIN) {
                withdraw = 0;
            } else {
                withdraw = point / JF_TIXIAN;
            }
        }
        tv_once.setText(String.valueOf(withdraw));
        int done = Integer.parseInt(doneCount);
        int remain = Integer.parseInt(remainCount);
        // The daily total shown is done plus remaining, for example 2 done and 1 left shows 3.
        tv_maxcount.setText(String.valueOf(done + remain));
        tv_min.setText(String.valueOf(XNB_TI_MIN / JF_TIXIAN));
        tv_max.setText(String.valueOf(XNB_TI_MAX / JF_TIXIAN));

    }

    /**
     * The share carries the logo image, a fixed title and text, and NetConfig.HOST as its target;
     * the listener is set once with the rest of the setup.
     */
    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            UMImage image = new UMImage(this, NetConfig.getImageUrl("img/logo.png"));
            mShareDialog.setImage(image);
            mShareDialog.setText("还不来示例站？");
            mShareDialog.setTitle("还不来示例站？");
            mShareDialog.setTarget(NetConfig.HOST);
            mShareDialog.setListener(mShareListener);
        }
        mShareDialog.show();
    }

    //增加分享次数
    private void addShareCount() {
        // A bare HttpListener is passed, so the response is ignored.
        HttpUtils.getInstance().interfaceapi("share/success?").executeGet(new HttpUtils.HttpListener());
    }

    private void withDraw() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Sends the amount from the last showPoint run, not a figure the user entered.
        params.add("amount", String.valueOf(withdraw));

        HttpUtils.getInstance().interfaceapi("withdraw?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<WithDrawResponse>() {
                    }.getType();
                    WithDrawResponse responseResult = gson.fromJson(string, type);
                    // On success both the user detail and the limits are reloaded, because the
                    // points and the remaining count change.
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort(responseResult.getApi_msg());
                        getUserInfo();
                        refreshInfo();

                    } else {
                        // Known codes route the user to the step that blocks the withdrawal; any
                        // other code shows the server message in the tip dialog.
                        switch (responseResult.getApi_code()) {
                            case "103":
                                int person_verify = App.getApp().getUserInfo().getPerson_verify();
                                // Values 0, 1 and 4 open identity verification; 2 only reports
                                // review in progress; any other value does nothing.
                                switch (person_verify) {
                                    case 0:
                                    case 1:
                                    case 4:
                                        showToastShort("请通过身份认证");
                                        startActivity(IdentityActivity.class);
                                        break;
                                    case 2:
                                        showToastShort("身份认证审核中");
                                        break;
                                }
                                break;
                            case "104":
                                showToastShort("请绑定微信号");
                                bind(SHARE_MEDIA.WEIXIN);
                                break;
                            case "105":
                                showToastShort("请绑定手机号");
                                startActivity(BindMobileActivity.class);
                                break;
                            case "598":
                                showToastShort("请重新登录");
                                // The logout goes through the handler as message 3.
                                mHandler.sendEmptyMessage(3);
                                break;
                            default:
                                showTip(responseResult.getApi_msg());
                                break;
                        }
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Routes through mHandler so the dialog is built and shown in handleMessage.
     */
    private void showTip(String tip) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = tip;
        mHandler.sendMessage(msg);
    }

    /**
     * The UMShareAPI instance is fetched once and reused for later bind calls.
     */
    private void bind(SHARE_MEDIA platform) {
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(this);
        }

        if (platform == SHARE_MEDIA.SINA) {
            Config.REDIRECT_URL = "http://www.weibo.com";
        }
        // These Config fields are static, so the progress dialogs apply to the SDK's later auth
        // calls as well, not only this one.
        Config.dialog = getProgressDialog("正在处理，请稍后");
        Config.wxdialog = getProgressDialog("正在处理，请稍后");


        mUMShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                // Only the WEIXIN result is forwarded; other platforms complete without a server
                // call.
                switch (share_media) {
                    case WEIXIN:
                        // Passes "4" as the bind type, with the platform's openid, screen name,
                        // access token and unionid.
                        bind("4", data.get("openid"), data.get("screen_name"), data.get("access_token"), data.get("unionid"));
                        break;
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });


    }

    private void bind(String type, String openid, String external_name, String token, String unionid) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("type", type);
        params.add("external_uid", openid);
        params.add("external_name", external_name);
        params.add("token", token);
        // The unionid is sent under the "other" key.
        params.add("other", unionid);
        HttpUtils.getInstance().interfaceapi("users/bind?").params(params).executePost(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // Saves the returned user, posts it like getUserInfo does, then confirms
                        // the bind; parse failures are only logged, with no toast.
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                        showToastShort("绑定微信成功");
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }
}
