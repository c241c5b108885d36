/*
 * Settings screen that shows the bound mobile number, the WeChat binding, the cache size and a
 * push switch, and sends row taps to other screens or to logout. On creation it registers with
 * EventBus, starts a background cache-size count and fills the account rows from the app's user
 * info; later UserInfo events refresh those rows on the main thread. Flipping the push switch
 * posts the new state to the server, and any failure flips it back through mHandler. Clearing the
 * cache deletes in the background, then counts the size again. Six taps on the title show a test
 * row whose switch changes the network hosts and forces a new login.
 */
package tv.veltenix.androidapp.module.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.login.PreLoginActivity;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

public class SettingActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_mobile)
    private TextView tv_mobile;
    @Inject(R.id.tv_wx)
    private TextView tv_wx;
    @Inject(R.id.tv_cache)
    private TextView tv_cache;

    @Inject(R.id.sb_push)
    private SwitchButton sb_push;

    @Inject(R.id.tv_title)
    private TextView tv_title;

    @Inject(R.id.tv_loginout)
    private TextView tv_loginout;

    @Inject(R.id.clearcacheLL)
    private LinearLayout clearcacheLL;

    @Inject(R.id.bindLL)
    private LinearLayout bindLL;
    @Inject(R.id.wxLL)
    private LinearLayout wxLL;
    @Inject(R.id.helpLL)
    private LinearLayout helpLL;
    @Inject(R.id.blackLL)
    private LinearLayout blackLL;
    @Inject(R.id.aboutLL)
    private LinearLayout aboutLL;

    @Inject(R.id.testLL)
    private LinearLayout testLL;
    @Inject(R.id.sb_debug)
    private SwitchButton sb_debug;

    /**
     * Message 0 undoes a failed push change with toggleNoEvent, so the rollback does not call
     * onCheckedChanged and send another request. The handler is built with the activity, so it
     * runs on that thread's message queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sb_push.toggleNoEvent();
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_loginout.setOnClickListener(this);
        clearcacheLL.setOnClickListener(this);
        bindLL.setOnClickListener(this);
        wxLL.setOnClickListener(this);
        helpLL.setOnClickListener(this);
        aboutLL.setOnClickListener(this);
        blackLL.setOnClickListener(this);

        tv_title.setOnClickListener(this);

        // Only user taps should reach the server; code that sets the switch uses the NoEvent
        // methods so this listener stays quiet.
        sb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                togglePushOn(isChecked);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_title:
                titleClick();
                break;
            case R.id.bindLL:
                startActivity(BindMobileActivity.class);
                break;
            case R.id.wxLL:
                startActivity(BindWXActivity.class);
                break;
            case R.id.blackLL:
                startActivity(BlackListActivity.class);
                break;
            case R.id.clearcacheLL:
                clearCache();
                break;
            case R.id.helpLL:
                startActivity(HelpActivity.class);
                break;
            case R.id.aboutLL:
                startActivity(AboutActivity.class);
                break;
            // Logout order: drop the account, close the app's screens, then open the pre-login
            // screen.
            case R.id.tv_loginout:
                App.getApp().cancelAccount(this);
                App.getApp().exitApplication();
                startActivity(PreLoginActivity.class);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        cacheSize();
        // Null is fine here because the handler ignores its argument and reads the app's current
        // user info.
        onUserInfoChanged(null);
    }

    @Override
    protected void onDestroy() {
        // Unregister before the activity is torn down so no event touches its views afterwards.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The event object is unused; each call reads App's user info again. No mobile shows an empty
     * row. With no WeChat auth the row stays tappable; with one it shows the nickname and is
     * enabled only if isCanChange is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        String mobile = App.getApp().getUserInfo().getBindMobile();
        if (CommonUtil.isEmpty(mobile)) {
            tv_mobile.setText("");
        } else {
            tv_mobile.setText(mobile);
        }
        UserInfo.WXOAuth auth = App.getApp().getUserInfo().getWxOAuth();
        if (auth == null) {
            tv_wx.setText("");
            wxLL.setEnabled(true);
        } else {
            tv_wx.setText(auth.getNick());
            wxLL.setEnabled(auth.isCanChange());
        }
        // NoEvent sync, so showing the stored state does not post a push request.
        sb_push.setCheckedNoEvent(App.getApp().getUserInfo().isPushOn());
    }

    private void cacheSize() {
        tv_cache.setText("正在计算缓存空间");
        new GetCacheSizeTask().execute();
    }

    /**
     * The disk caches are cleared on a background task, while the memory cache is cleared right
     * away on this thread.
     */
    private void clearCache() {
        tv_cache.setText("正在清理缓存");
        new ClearCacheTask().execute();
        Utils.clearMemoryCache(this);
    }

    private class GetCacheSizeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Picks the largest unit the size strictly exceeds; e.g. 1,572,864 bytes is more than
            // 1,048,576, so 1.5 with "M" gives "1.5M". Sizes of 1024 bytes or less still use K,
            // e.g. 512 gives "0.5K".
            long size = CommonUtil.getFileSize(DIR.CACHE);
            long k = 1024;
            long m = 1024 * k;
            long g = 1024 * m;
            float sizef;
            String s;
            if (size > g) {
                sizef = (float) size / g;
                s = fixSize(sizef, "G");
            } else if (size > m) {
                sizef = (float) size / m;
                s = fixSize(sizef, "M");
            } else if (size > k) {
                sizef = (float) size / k;
                s = fixSize(sizef, "K");
            } else {
                sizef = (float) size / k;
                s = fixSize(sizef, "K");
            }
            return s;
        }

        @Override
        protected void onPostExecute(String size) {
            tv_cache.setText(size);
        }
    }

    private class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Utils.clearDiskCache(SettingActivity.this);
            return CommonUtil.deleteFile(DIR.CACHE);
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // The delete result is ignored; the size is counted again so the label replaces the
            // "clearing" text with the real figure.
            new GetCacheSizeTask().execute();
        }
    }

    /**
     * Cuts the fraction to at most two digits without rounding: 1.23456 and "M" give "1.23M", 2.5
     * gives "2.5". Text that does not split into exactly two parts on a dot gets the unit added as
     * it is.
     */
    private String fixSize(float size, String dw) {
        String s = String.valueOf(size);
        String[] strings = s.split("\\.");
        String s1;
        if (strings.length != 2) {
            s1 = s + dw;
        } else {
            String xiaoshu = strings[1];
            if (xiaoshu.length() > 2) {
                xiaoshu = xiaoshu.substring(0, 2);
            }
            s1 = strings[0] + "." + xiaoshu + dw;
        }
        return s1;
    }

    private void togglePushOn(boolean isOn) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The server expects "1" for on and "0" for off.
        params.add("on_off", isOn ? "1" : "0");
        HttpUtils.getInstance().interfaceapi("user/switch/push?").params(params).executePost(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {
                // A network failure shows a toast and sends message 0 to flip the switch back.
                super.onException(e);
                showToastShort("网络异常");
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(string, ResponseResult.class);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // The stored state is read from the switch when the reply arrives, not
                        // from the value that was sent.
                        App.getApp().getUserInfo().setPushOn(sb_push.isChecked());
                    } else {
                        showToastShort(responseResult.getApi_msg());
                        // A non-success code shows the server's message and undoes the switch; a
                        // bad or unparsable reply below does the same with a generic toast.
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    mHandler.sendEmptyMessage(0);
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Counts title taps for the whole life of the activity and is never reset.
     */
    private int click = 0;

    private void titleClick() {
        click++;
        // The test row is set up only on exactly the sixth tap; later taps change nothing.
        if (click == 6) {
            testLL.setVisibility(View.VISIBLE);
            sb_debug.setCheckedNoEvent(NetConfig.DEBUG);
            sb_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // DEBUG picks between the _TEST and _RELEASE values for the host, image, room
                    // and chat addresses. The account is then dropped and the user sent to
                    // pre-login, so the next session uses the new addresses.
                    NetConfig.DEBUG = isChecked;

                    NetConfig.HOST =NetConfig.DEBUG? NetConfig.HOST_TEST:NetConfig.HOST_RELEASE;
                    NetConfig.IMAGE =NetConfig.DEBUG? NetConfig.IMAGE_TEST:NetConfig.IMAGE_RELEASE;

                    NetConfig.ROOM_SERVER =  NetConfig.DEBUG? NetConfig.ROOM_TEST:NetConfig.ROOM_RELEASE;

                    NetConfig.CHAT_SERVER = NetConfig.DEBUG? NetConfig.CHAT_TEST:NetConfig.CHAT_RELEASE;

                    App.getApp().cancelAccount(SettingActivity.this);
                    App.getApp().exitApplication();
                    startActivity(PreLoginActivity.class);
                }
            });
        }
    }
}
