/*
 * Serves as the sign-in entry screen: WeChat, QQ and Weibo sign-in through UMShareAPI, a link to
 * phone login, and a terms page. On creation it registers on EventBus, and checkUser jumps
 * straight to MainActivity if App already holds user info. For a platform sign-in, login fetches
 * the profile map and onComplete turns it into request parameters with a type code. loginPlatform
 * sends those parameters to users/oauth, and saveLoginInfo stores the result and posts a
 * LoginResponse. That event, which LoginActivity also posts, reaches onLogin, which reruns
 * checkUser to open MainActivity and close this screen.
 */
package tv.veltenix.androidapp.module.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.Map;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.pojo.login.LoginResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

public class PreLoginActivity extends BaseActivity {
    @Inject(R.id.login_iv_weichat)
    private ImageView weichat;
    @Inject(R.id.login_iv_phone)
    private ImageView phone;
    @Inject(R.id.login_iv_qq)
    private ImageView qq;
    @Inject(R.id.login_iv_weibo)
    private ImageView weibo;
    @Inject(R.id.login_tv_clause)
    private TextView clause;
    /**
     * Both clause and tv_clause use login_tv_clause, so their click listeners land in the same
     * onClick case.
     */
    @Inject(R.id.login_tv_clause)
    private TextView tv_clause;

    /**
     * Created lazily on the first platform login and reused for later ones.
     */
    private UMShareAPI mUMShareAPI;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_prelogin);
    }

    @Override
    protected void initViews() {
        // setFlags replaces all existing paint flags with the underline flag alone.
        clause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onSetListener() {
        weichat.setOnClickListener(this);
        clause.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        phone.setOnClickListener(this);
        tv_clause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_iv_weichat:
                login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_iv_qq:
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_iv_weibo:
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.login_iv_phone:
                // This screen stays open under phone login; it closes later when the LoginResponse
                // event reaches onLogin.
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.login_tv_clause:
                Intent clause = new Intent(this, WebViewActivity.class);
                // The terms page address is NetConfig.HOST followed by a fixed path and query,
                // handed over together with a title as the "url" and "title" extras.
                clause.putExtra("url", NetConfig.HOST + "iumobile_beibei/apis/help_page.php?id=4&type=new");
                clause.putExtra("title", "恋狗服务和隐私条款");
                startActivity(clause);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration must come before checkUser; even when checkUser finishes at once, onDestroy
        // still runs and unregisters.
        EventBus.getDefault().register(this);
        checkUser();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no LoginResponse reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A non-null UserInfo in App counts as signed in; in that case MainActivity opens and this
     * screen finishes, otherwise nothing happens.
     */
    private void checkUser() {
        if (App.getApp().getUserInfo() != null) {
            startActivity(MainActivity.class);
            finish();
        }
    }

    private void login(SHARE_MEDIA share_media) {
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(PreLoginActivity.this);
        }
        // The Weibo redirect is a static Config setting, so once set it stays for later calls as
        // well.
        if (share_media == SHARE_MEDIA.SINA) {
            Config.REDIRECT_URL = "http://www.weibo.com";  //设置新浪回调地址
        }
        // Both static dialog fields get new progress dialogs on every login call.
        Config.dialog = getProgressDialog("正在处理，请稍后");
        Config.wxdialog = getProgressDialog("正在处理，请稍后");
        mUMShareAPI.getPlatformInfo(PreLoginActivity.this, share_media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // Each branch reads that platform's own key names and turns gender into "0" or
                // "1". QQ "女", WeChat "0" and Weibo "f" give "0"; anything else gives "1", so
                // Weibo "m" becomes "1".
                switch (share_media) {
                    case QQ:
                        // QQ sends openid as the external id together with the access token.
                        loginQQ(map.get("openid"), map.get("access_token"), map.get("screen_name"), map.get("profile_image_url"), map.get("gender").equals("女") ? "0" : "1");
                        break;
                    case WEIXIN:
                        // WeChat sends unionid both as the external id and as "other", and sends
                        // openid separately.
                        loginWX(map.get("unionid"), map.get("openid"), map.get("screen_name"), map.get("profile_image_url"), map.get("gender").equals("0") ? "0" : "1");
                        break;
                    case SINA:
                        // Weibo sends only uid as the external id, with no token.
                        loginSina(map.get("uid"), map.get("screen_name"), map.get("profile_image_url"), map.get("gender").equals("f") ? "0" : "1");
                        break;
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        });
    }

    /**
     * Delivered on the main thread, so checkUser can start MainActivity and finish this screen
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginResponse loginResponse) {
        checkUser();
    }

    /**
     * The same type code ("3" here, "4" for WeChat, "2" for Weibo) is sent as "type" and stored
     * through setLoginType.
     */
    private void loginQQ(String openid, String token, String nickName, String img, String sex) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("type", "3");
        params.add("external_uid", openid);
        params.add("access_token", token);
        params.add("external_name", nickName);
        params.add("avatar", img);
        params.add("gender", sex);
        App.getApp().setLoginType("3");
        loginPlatform(params);
    }

    private void loginWX(String unionid, String openid, String nickName, String img, String sex) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("type", "4");
        params.add("external_uid", unionid);
        params.add("other", unionid);
        params.add("openid", openid);
        params.add("external_name", nickName);
        params.add("avatar", img);
        params.add("gender", sex);
        App.getApp().setLoginType("4");
        loginPlatform(params);
    }

    private void loginSina(String openid, String nickName, String img, String sex) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("type", "2");
        params.add("external_uid", openid);
        params.add("external_name", nickName);
        params.add("avatar", img);
        params.add("gender", sex);
        App.getApp().setLoginType("2");
        loginPlatform(params);
    }

    /**
     * Sends the request as GET, while password login uses POST; the progress and result handling
     * match LoginActivity.checkLogin.
     */
    private void loginPlatform(HttpUtils.RequestParam params) {
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("users/oauth?").params(params).executeGet(new HttpUtils.HttpListener() {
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
                    LoginResponse responseResult = gson.fromJson(data, type);
                    // As in LoginActivity, a null body or api_code throws into the catch and shows
                    // the generic failure toast.
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        //登录成功
                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {
                            showToastShort("登录失败");
                        }
                    } else {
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
     * Same as LoginActivity.saveLoginInfo; the event posted here also reaches this activity's own
     * onLogin.
     */
    private boolean saveLoginInfo(LoginResponse loginResponse) {
        UserInfo userInfo = new UserInfo();
        boolean result;
        try {
            userInfo.setToken(loginResponse.getToken());
            userInfo.setUserid(loginResponse.getUser().getId());
            App.getApp().setUserInfo(userInfo);
            EventBus.getDefault().post(loginResponse);
            result = true;
        } catch (Exception e) {
            LogDebug.e(e);
            result = false;
        }
        return result;
    }
}
