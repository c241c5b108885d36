/*
 * Signs a user in with a mobile number and password. onClick sends each tap to one of four
 * actions: going back, registering, password reset, or login. checkLogin checks that both fields
 * are filled in and posts them to the users/login endpoint. It then parses the reply into a
 * LoginResponse. On success, saveLoginInfo stores the token and user id in App and posts the
 * response on the default EventBus, and the screen closes. Registration is started for a result,
 * and a RESULT_OK from it closes this screen as well.
 */
package tv.veltenix.androidapp.module.login;

import android.content.Intent;
import android.os.Bundle;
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

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.login.LoginResponse;
import tv.veltenix.androidapp.util.HttpUtils;

public class LoginActivity extends BaseActivity {
    /**
     * Request code that toRegistActivity sends and onActivityResult matches; it is the only
     * request code this screen uses.
     */
    private static final int REQUEST_REGIST = 0;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.et_pwd)
    private EditText et_pwd;
    @Inject(R.id.tv_login)
    private TextView tv_login;
    @Inject(R.id.tv_forget)
    private TextView tv_forget;
    @Inject(R.id.tv_regist)
    private TextView tv_regist;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        // The activity is the listener for all four views, so onClick must tell them apart by view
        // id.
        iv_back.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_regist:
                toRegistActivity();
                break;
            case R.id.tv_forget:
                startActivity(PwdActivity.class);
                break;
            case R.id.tv_login:
                checkLogin();
                break;
        }
    }

    /**
     * Started for a result so that a successful registration can also close this login screen
     * through onActivityResult.
     */
    private void toRegistActivity() {
        Intent intent = new Intent(this, RegistActivity.class);
        startActivityForResult(intent, REQUEST_REGIST);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Checks stop at the first empty field, mobile before password, and show one toast without
     * sending a request; only emptiness is tested, with no format check.
     */
    private void checkLogin() {
        String mobile = et_mobile.getText().toString();
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        String pwd = et_pwd.getText().toString();
        if (CommonUtil.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }
        // The progress shown here is dismissed on every callback path: in onException, and after
        // the try/catch in onHttpSuccess.
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("username", mobile);
        params.add("password", pwd);
        // Password login stores an empty login type, while the platform logins in PreLoginActivity
        // store "2", "3" or "4".
        App.getApp().setLoginType("");
        HttpUtils.getInstance().interfaceapi("users/login?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String data) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LoginResponse>() {
                    }.getType();
                    // An empty or malformed body, or a null api_code, throws inside the try, so it
                    // ends in the catch with a logged error and the generic failure toast.
                    LoginResponse responseResult = gson.fromJson(data, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        //登录成功
                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {
                            showToastShort("登录失败");
                        }
                    } else {
                        // Concatenating with "" shows a null server message as the text "null"
                        // instead of throwing.
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("登录失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Returns false when any step throws, for example when the response has no user object; in
     * that case getUser fails before setUserInfo, so nothing is stored.
     */
    private boolean saveLoginInfo(LoginResponse loginResponse) {
        UserInfo userInfo = new UserInfo();
        boolean result;
        try {
            userInfo.setToken(loginResponse.getToken());
            userInfo.setUserid(loginResponse.getUser().getId());
            App.getApp().setUserInfo(userInfo);
            // Posted after setUserInfo, so a subscriber that checks App.getUserInfo, such as
            // PreLoginActivity.onLogin, already sees the new user and moves on to MainActivity.
            EventBus.getDefault().post(loginResponse);
            result = true;
        } catch (Exception e) {
            LogDebug.e(e);
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from registration closes this screen; a cancelled registration returns
        // the user here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGIST:
                    finish();
                    break;
            }
        }
    }
}
