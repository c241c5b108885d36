/*
 * Shows the end-of-broadcast summary for the signed-in user: the viewer count passed in, profile
 * details from the app-wide cached UserInfo, and how many fans and points were gained.
 * afterOnCreate fills the static parts at once and starts an asynchronous user-detail request.
 * When that request returns, a successful response goes to saveUserInfo and the handler then runs
 * showInfo on the main thread. showInfo compares the app-wide totals with the "fans" and "point"
 * baselines taken from the launch intent. Each gain is shown only when positive, otherwise "0".
 */
package tv.veltenix.androidapp.module.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

public class PlayLiveFinishActivity extends BaseActivity {

    /**
     * Viewer count taken from the "count" extra and shown as-is without parsing.
     */
    private String count;
    /**
     * Baselines from the "fans" and "point" extras, defaulting to 0 when absent; showInfo
     * subtracts them from the newer totals.
     */
    private int oldFans;
    private int oldXingzuan;

    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;

    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_viewercount)
    private TextView tv_viewercount;
    @Inject(R.id.tv_newfans)
    private TextView tv_newfans;
    @Inject(R.id.tv_newxingzuan)
    private TextView tv_newxingzuan;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_playlive_finish);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_backhome.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_backhome:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        count = intent.getStringExtra("count");
        oldFans = intent.getIntExtra("fans", 0);
        oldXingzuan = intent.getIntExtra("point", 0);
        tv_viewercount.setText(count);
        // Runs asynchronously, so the code below still reads the cached UserInfo rather than the
        // response.
        getUserInfo();

        UserInfo userInfo = App.getApp().getUserInfo();

        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        tv_nick.setText(userInfo.getNickName());

        // With no level row for the rank id, the whole level block is made INVISIBLE, which keeps
        // its space in the layout.
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            Utils.showImage(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }

        // The expiry is in seconds and is scaled to milliseconds, e.g. 1,700,000,000 becomes
        // 1,700,000,000,000 ms; the badge shows only while that moment is still after the current
        // time, and zero or negative expiry hides it with GONE.
        long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (viptime > 0L) {
            long current = CommonUtil.getCurrentMS();
            if (viptime - current > 0L) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
    }

    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            UserDetailResponse response = gson.fromJson(string, type);
                            // Any non-success code shows the server message as a toast and leaves
                            // the saved user info as it was.
                            if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                saveUserInfo(response);
                            } else {
                                showToastShort(response.getApi_msg() + "");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                        // Sent after success, an API error or a parse exception alike, so showInfo
                        // runs in each of those cases; the onException callback sends nothing.
                        mHandler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Created without a Looper, so it is bound to the thread building the activity, the main
     * thread, which lets showInfo touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showInfo();
        }
    };

    private void showInfo() {
        String fansGain = "0";
        String pointGain = "0";
        UserInfo userInfo = App.getApp().getUserInfo();

        try {
            // Example: oldFans 10 and a new total of 13 give "3"; a new total of 8 gives a
            // negative difference and fansGain stays "0".
            int newfans = (int) userInfo.getFannum();
            int offfans = newfans - oldFans;
            if (offfans > 0) {
                fansGain = String.valueOf(offfans);
            }
        } catch (NumberFormatException e) {
            LogDebug.e(e);
        }

        // If reading the total fails, pointGain stays "0".
        try {
            // The point total arrives as a string and must parse as an int; e.g. "250" against a
            // baseline of 200 shows "50".
            int newxingzuan = Integer.valueOf(userInfo.getTotalpoint());
            int offxingzuan = newxingzuan - oldXingzuan;
            if (offxingzuan > 0) {
                pointGain = String.valueOf(offxingzuan);
            }
        } catch (NumberFormatException e) {
            LogDebug.e(e);
        }
        tv_newfans.setText(fansGain);
        tv_newxingzuan.setText(pointGain);
    }
}
