/*
 * Converts points into coins at a rate read from the user's details. getUserInfo supplies the rate
 * and current points; it runs on open and again after a successful exchange. Until the first reply
 * mRate is 0, so every preview shows 0 coins. Each edit of the points field recomputes the preview
 * through showCoin, and exchange checks the entry against the stored point total before posting
 * it.
 */
package tv.veltenix.androidapp.module.personal.exchange;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * Turns points into coins (exchange?) at the user's JF_XNB rate from users/detail.
 */
public class ExchangeActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.tv_rate)
    private TextView tv_rate;
    @Inject(R.id.et_point)
    private EditText et_point;
    @Inject(R.id.tv_coin)
    private TextView tv_coin;
    @Inject(R.id.tv_exchange)
    private TextView tv_exchange;

    /**
     * Coins per point, taken from JF_XNB; 0 until users/detail first succeeds.
     */
    private float mRate;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_exchange);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
        et_point.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the preview on every edit, including when the field is cleared after
                // a successful exchange.
                showCoin();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_exchange:
                exchange();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Shows the cached point total at once; getUserInfo later replaces it with the server
        // value.
        tv_point.setText(App.getApp().getUserInfo().getPoint());
        showBbProgress();
        getUserInfo();
    }

    private long inputPoint() {
        try {
            // Returns 0 for an empty field, a non-number or a value too large for a long.
            return Long.parseLong(et_point.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showCoin() {
        // The cast truncates toward zero: at rate 0.5, 150 points gives 75 coins and 3 points
        // gives 1.
        tv_coin.setText("可兑换 " + (long) (inputPoint() * mRate) + " 金币");
    }

    private void exchange() {
        long point = inputPoint();
        if (point <= 0) {
            showToastShort("请输入要兑换的积分");
            return;
        }
        // If the stored point total doesn't parse, own stays 0 and any positive entry is refused.
        long own = 0;
        try {
            own = Long.parseLong(App.getApp().getUserInfo().getPoint());
        } catch (NumberFormatException e) {
            LogDebug.e(e);
        }
        // Entries above the stored total never reach the server.
        if (point > own) {
            showToastShort("积分不足");
            return;
        }
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("point", String.valueOf(point));
        HttpUtils.getInstance().interfaceapi("exchange?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    ResponseResult result = new Gson().fromJson(body, ResponseResult.class);
                    if (result.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("兑换成功");
                        // Clearing the field triggers the watcher, so the preview drops to 0.
                        et_point.setText("");
                        // Returns without dismissing the progress; getUserInfo dismisses it when
                        // its reply or error arrives.
                        getUserInfo();
                        return;
                    }
                    showToastShort(result.getApi_msg());
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("兑换失败");
                }
                // Reached only after a failed api code or a parse error.
                dismissBbProgress();
            }
        });
    }

    /**
     * Reads the points and the rate again and shares the updated user.
     */
    private void getUserInfo() {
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
                        // The rate is stored before showCoin below, so the preview uses the new
                        // value.
                        mRate = response.getJF_XNB();
                        tv_rate.setText("1积分 = " + mRate + "金币");
                        if (saveUserInfo(response)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                        // Read back from the app-wide user, which saveUserInfo has just updated
                        // from this response.
                        tv_point.setText(App.getApp().getUserInfo().getPoint());
                        showCoin();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }
}
