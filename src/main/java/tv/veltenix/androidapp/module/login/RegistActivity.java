package tv.veltenix.androidapp.module.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.LoginResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * Registration by mobile, SMS code and password (users/bind?). Success stores the new user,
 * posts the LoginResponse and returns RESULT_OK to LoginActivity.
 */
public class RegistActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.et_code)
    private EditText et_code;
    @Inject(R.id.et_pwd)
    private EditText et_pwd;
    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    private BtnTask btnTask;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnTask = new BtnTask(60 * 1000, 1000);
            btnTask.start();
        }
    };

    @Override
    protected void onDestroy() {
        if (btnTask != null) {
            btnTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendCode();
                break;
            case R.id.tv_submit:
                regist();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("mobile", mobile);
        HttpUtils.getInstance().interfaceapi("users/code?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String data) {
                try {
                    ResponseResult responseResult = new Gson().fromJson(data, ResponseResult.class);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("验证码已发送，请注意查收");
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    private void regist() {
        String mobile = et_mobile.getText().toString();
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        String code = et_code.getText().toString();
        if (CommonUtil.isEmpty(code)) {
            showToastShort("请输入验证码");
            return;
        }
        String pwd = et_pwd.getText().toString();
        if (CommonUtil.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("mobile", mobile);
        params.add("code", code);
        params.add("password", pwd);
        App.getApp().setLoginType("");
        HttpUtils.getInstance().interfaceapi("users/bind?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String data) {
                try {
                    LoginResponse responseResult = new Gson().fromJson(data, LoginResponse.class);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setToken(responseResult.getToken());
                        userInfo.setUserid(responseResult.getUser().getId());
                        App.getApp().setUserInfo(userInfo);
                        EventBus.getDefault().post(responseResult);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("注册失败");
                }
                dismissBbProgress();
            }
        });
    }

    private class BtnTask extends CountDownTimer {

        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_sendcode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }
}
