/*
 * Shows the identity-verification state and lets the user start verification again when the state
 * allows it. The cached user info is drawn first; a fresh users/detail answer then replaces it. On
 * a success code the answer goes to saveUserInfo, and when that returns true the app's current
 * user info is posted on the default EventBus. showStatus is the one place that maps the numeric
 * state to both texts and to the visibility of the verify button.
 */
package tv.veltenix.androidapp.module.personal.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * The state of the identity verification: 2 under review, 3 passed; 0, 1 and 4 (none or
 * refused) offer to verify again. The state is read again from users/detail on opening.
 */
public class IdentitingActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_status)
    private TextView tv_status;
    @Inject(R.id.tv_tip)
    private TextView tv_tip;
    @Inject(R.id.tv_identity)
    private TextView tv_identity;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identiting);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_identity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_identity:
                // This screen finishes after opening IdentityActivity, so going back from there
                // does not return to the old state shown here.
                startActivity(IdentityActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Drawn from the cached user info so the screen is not blank while the request runs; the
        // response then redraws it.
        showStatus(App.getApp().getUserInfo().getPerson_verify());
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    UserDetailResponse response = new Gson().fromJson(body, UserDetailResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // The post happens only when saveUserInfo reports true. The object posted
                        // is the app's user info read after that call.
                        if (saveUserInfo(response)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                        // The status is redrawn from the response whether or not saveUserInfo
                        // returned true.
                        showStatus(response.getPerson_verify());
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private void showStatus(int verify) {
        switch (verify) {
            case 2:
                tv_status.setText("身份认证审核中");
                tv_tip.setText("您的认证资料已提交，请耐心等待审核结果");
                tv_identity.setVisibility(View.GONE);
                break;
            case 3:
                tv_status.setText("身份认证已通过");
                tv_tip.setText("您已完成实名认证，可以正常提现");
                tv_identity.setVisibility(View.GONE);
                break;
            // Any value other than 2 or 3 lands here, including 1, 4 and unknown values. Only 0
            // gets the never-verified text; every other value gets the refused text and the verify
            // button.
            default:
                tv_status.setText(verify == 0 ? "尚未身份认证" : "身份认证未通过");
                tv_tip.setText("请提交真实的身份信息完成认证");
                tv_identity.setVisibility(View.VISIBLE);
                break;
        }
    }
}
