/*
 * Resets a password with a code sent to the mobile number. sendCode disables its button and posts
 * the number to users/code. If that succeeds, a Handler message starts BtnTask, a 60-second
 * countdown that shows the seconds left on the button and re-enables it at the end. submit checks
 * the mobile, code and password in that order, posts them to users/reset-pwd, and closes the
 * screen on success. onDestroy cancels any countdown that is still running.
 */
package tv.veltenix.androidapp.module.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.util.HttpUtils;

public class PwdActivity extends BaseActivity {
    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.et_code)
    private EditText et_code;
    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_pwd)
    private EditText et_pwd;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    /**
     * Null until the first successful send; keeps the running countdown so onDestroy can cancel
     * it.
     */
    private BtnTask btnTask;

    /**
     * Receives only the message sent after a successful send; each message creates and starts a
     * new timer and overwrites btnTask.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 60 * 1000 = 60000 ms in total, ticking every 1000 ms, so the label counts down about
            // 60 times.
            btnTask = new BtnTask(60 * 1000, 1000);
            btnTask.start();
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pwd);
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
                submit();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // Null if no code was ever sent; otherwise the timer is stopped so it no longer updates
        // views of a destroyed screen.
        if (btnTask != null) {
            btnTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only the mobile number is checked here. No progress is shown for this request; the button
     * stays disabled while it runs.
     */
    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("mobile", mobile);
        // Disabled before the request so a second tap cannot start another send while this one is
        // pending.
        tv_sendcode.setEnabled(false);
        HttpUtils.getInstance().interfaceapi("users/code?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                showToastShort("网络异常");
                tv_sendcode.setEnabled(true);
            }

            @Override
            public void onHttpSuccess(String data) {
                try {
                    Gson gson = new Gson();
                    // Parses by class, while submit uses a TypeToken; both produce a
                    // ResponseResult.
                    ResponseResult responseResult = gson.fromJson(data, ResponseResult.class);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("验证码已发送，请注意查收");
                        // The countdown starts only after api_code "200"; a rejected or failed
                        // send enables the button again.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseResult.getApi_msg());
                        tv_sendcode.setEnabled(true);
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                    tv_sendcode.setEnabled(true);
                }
            }
        });
    }

    /**
     * Checks the mobile, then the code, then the password, and stops with a toast at the first
     * empty one; whether the code is right is left to the server.
     */
    private void submit() {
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
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("mobile", mobile);
        param.add("password", pwd);
        param.add("code", code);
        // Sends the mobile, new password and code in one POST.
        HttpUtils.getInstance().interfaceapi("users/reset-pwd?").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                super.onException(exception);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String data) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    ResponseResult responseResult = gson.fromJson(data, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("密码重置成功");
                        // The screen closes only on success; a rejected reset keeps the inputs so
                        // the user can correct them and submit again.
                        finish();
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("密码重置失败");
                }
                // Runs after either outcome of the try, so the progress shown before the request
                // is always dismissed here.
                dismissBbProgress();
            }
        });
    }

    /**
     * Drives the send-code button's label and enabled state through the countdown.
     */
    private class BtnTask extends CountDownTimer {

        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            // Keeps the button disabled for the whole countdown, even though sendCode already
            // disabled it.
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 42500 ms left shows as "42秒".
            tv_sendcode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Runs when the countdown ends and sets the retry label, so the user can request a new
            // code.
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }
}
