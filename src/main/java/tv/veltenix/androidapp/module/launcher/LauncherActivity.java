/*
 * Splash screen that holds startup until storage and phone-state permissions are granted, then
 * requests server config in the background and, after a fixed 1.5 s delay, opens the pre-login
 * screen. afterOnCreate calls checkPermission, and each permission callback either re-enters
 * checkPermission on a grant or shows a toast and calls exitApplication on a denial. Once both
 * checks pass, permissionOk starts the config request and posts a delayed message to mHandler,
 * which starts the next activity and finishes this one. The config response sets App's RMB_XNB
 * value and, when no level table exists yet, fills it; navigation does not wait for this.
 */
package tv.veltenix.androidapp.module.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.module.login.PreLoginActivity;
import tv.veltenix.androidapp.pojo.level.ConfigResponse;
import tv.veltenix.androidapp.util.HttpUtils;

public class LauncherActivity extends BaseActivity {

    @Inject(R.id.iv_launcher)
    private ImageView iv_launcher;
    /**
     * Returned by checkFirstUse after a version upgrade; nothing here changes it, so an upgrade is
     * treated as a first use.
     */
    private boolean    isNeedGuide=true;

    /**
     * Request codes passed to the BaseActivity permission checks.
     */
    private static final int PERMISSON_STORAGE      = 0;
    private static final int PERMISSON_RECORDAUDIO  = 1;
    private static final int PERMISSON_CAMERA       = 2;
    private static final int PERMISSON_LOCATION     = 3;
    private static final int PERMISSON_READPHONESTATE  = 4;

    /**
     * Wait in milliseconds before either navigation message is handled.
     */
    private static final long DELAY_TIME = 1500;
    private static final int STARTLOGIN = 0;
    private static final int STARTGUIDE = 1;
    /**
     * Runs the delayed navigation; STARTLOGIN and STARTGUIDE both open PreLoginActivity and finish
     * the launcher, so it is not left on the back stack.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STARTLOGIN:
                    startActivity(PreLoginActivity.class);
                    finish();
                    break;
                case STARTGUIDE:
                    startActivity(PreLoginActivity.class);
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // All startup work goes through the permission check; nothing navigates until permissionOk
        // runs.
        checkPermission();
    }

    private void queryLevelList() {
        // Asynchronous GET; the callback may arrive before or after the delayed navigation has
        // fired.
        HttpUtils.getInstance().interfaceapi("config?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable t) {
                super.onException(t);
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ConfigResponse>() {}.getType();
                    ConfigResponse responseResult = gson.fromJson(result, type);
                    // If the result parses to null or carries no api_code, the
                    // NullPointerException is caught below and nothing is stored.
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ConfigResponse.Config config = responseResult.getConfig();
                        if(config != null){
                            App.getApp().RMB_XNB = config.getRMB_XNB();
                        }
                        // The level table is seeded only once: when it already exists the server
                        // list is ignored, and a null or empty list also leaves it alone because
                        // the list is checked before dropTable.
                        if (!LevelTableManager.getInstance().isExist()) {
                            ArrayList<ConfigResponse.Level> levelLst = responseResult.getData();
                            if (!CommonUtil.isEmpty(levelLst)) {
                                LevelTableManager.getInstance().dropTable();
                                // One row per server level, with the server id stored as rankid.
                                for (ConfigResponse.Level item : levelLst) {
                                    LevelTable levelTable = new LevelTable();
                                    levelTable.setRankid(item.getId());
                                    levelTable.setImg(item.getImg());
                                    levelTable.setLevel(item.getLevel());
                                    levelTable.setMax(item.getMax());
                                    levelTable.setMin(item.getMin());
                                    levelTable.setName(item.getName());
                                    levelTable.setType(item.getType());
                                    LevelTableManager.getInstance().insert(levelTable);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse and database errors are only logged; startup carries on to navigation
                    // regardless.
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * Compares the stored version code with the installed one and updates the store. Example:
     * stored 0 (nothing saved) with installed 6 writes 6 and returns true; stored 5 with installed
     * 6 writes 6 and returns isNeedGuide; stored 6 with installed 6 returns false and writes
     * nothing.
     */
    private boolean checkFirstUse(){
        boolean isFirstUse = false;
        SharedPreferences pre = getSharedPreferences("version",MODE_PRIVATE);
        int version = pre.getInt("version",0);
        int nowVersion = CommonUtil.getVersionCode(this);
        // 0 is the default when the key was never written.
        if(version == 0){
            SharedPreferences.Editor editor = pre.edit();
            editor.putInt("version", nowVersion);
            editor.commit();
            isFirstUse = true;
        }else {
            // An equal or lower installed version leaves the stored value unchanged and returns
            // false.
            if(nowVersion>version){
                SharedPreferences.Editor editor = pre.edit();
                editor.putInt("version", nowVersion);
                editor.commit();
                isFirstUse = isNeedGuide;
            }
        }
        return isFirstUse;
    }


    /**
     * 检查权限
     */
    private void checkPermission() {
        // && short-circuits, so phone state is checked only after storage passes; a false result
        // leaves the flow to the permission callbacks below.
        if (checkStoragePermission(PERMISSON_STORAGE) && checkReadPhoneStatePermission(PERMISSON_READPHONESTATE)) {
            permissionOk();
        }
    }

    private void permissionOk() {
        // Started before navigation is scheduled but not awaited.
        queryLevelList();
        if(checkFirstUse()){
            startGuideDelay();
        }else {
            startLoginDelay();
        }

    }

    private void startLoginDelay(){
        mHandler.sendEmptyMessageDelayed(STARTLOGIN, DELAY_TIME);
    }

    private void startGuideDelay(){
        mHandler.sendEmptyMessageDelayed(STARTGUIDE, DELAY_TIME);
    }

    /**
     * Shows the denial toast, then exits after 1.5 s so the toast can be read.
     */
    private void permissonNo() {
        Toast.makeText(LauncherActivity.this, "获取权限失败，程序自动退出", Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getApp().exitApplication();
            }
        }, 1500);
    }

    /**
     * Each grant re-runs checkPermission so the next missing permission is checked; each denial
     * ends the app.
     */
    @Override
    public void onStoragePermission(int requestCode, boolean granted){
        if(granted){
            checkPermission();
        }else{
            permissonNo();
        }
    }
    @Override
    public void onRecordAudioPermission(int requestCode, boolean granted) {
        if(granted){
            checkPermission();
        }else{
            permissonNo();
        }
    }

    @Override
    public void onCameraPermission(int requestCode, boolean granted) {
        if(granted){
            checkPermission();
        }else{
            permissonNo();
        }
    }

    @Override
    public void onReadPhoneStatePermission(int requestCode, boolean granted){
        if(granted){
            checkPermission();
        }else{
            permissonNo();
        }
    }

    @Override
    public void onLocationPermission(int requestCode, boolean granted) {
        if(granted){
            checkPermission();
        }else{
            permissonNo();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the pending navigation message first, so the delayed startActivity cannot fire
        // while the app is exiting.
        mHandler.removeCallbacksAndMessages(null);
        App.getApp().exitApplication(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
