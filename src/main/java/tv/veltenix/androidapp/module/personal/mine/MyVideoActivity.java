/*
 * Hosts the current user's VideoListFragment in R.id.framelayout, with the same iv_mode grid/list
 * switch as the publish screen. It also has a publish button that opens VideoRecordActivity.
 * Before opening it, the camera permission is checked, then the record-audio permission. Each
 * grant callback retries the whole check, so both permissions must be granted before recording
 * starts. A denial shows a reused tip dialog.
 */
package tv.veltenix.androidapp.module.personal.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.module.found.dynamic.VideoRecordActivity;
import tv.veltenix.androidapp.view.dialog.TipDialog;

/**
 * Description: 我的视频
 */
public class MyVideoActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_mode)
    private ImageView iv_mode;
    @Inject(R.id.tv_publish)
    private TextView tv_publish;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_myvideo);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_mode.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_publish:
                toVideoRecordActivity();
                break;
            case R.id.iv_mode:
                // Mode and icon change only when the fragment exists. After a switch to grid the
                // icon becomes listmode, and the reverse.
                if(mVideoListFragment!=null){
                    mVideoListFragment.changeMode();
                    if(isGrid){
                        isGrid = false;
                        iv_mode.setImageResource(R.drawable.gridmode);
                    }else{
                        isGrid = true;
                        iv_mode.setImageResource(R.drawable.listmode);
                    }
                }
                break;
            default:break;
        }
    }

    private void toVideoRecordActivity(){
        // The && stops at a camera check that fails, so the audio permission is checked only once
        // the camera permission is granted.
        if(this.checkCameraPermission(1)&&
                this.checkRecordAudioPermission(1)){
            startActivity(VideoRecordActivity.class); //视频录制
        }
    }

    @Override
    public void onCameraPermission(int requestCode, boolean granted) {
        if(granted) {
            toVideoRecordActivity();
        }else{
            showPermissionTip("请在系统设置中开启恋狗网的拍照权限");
        }
    }

    @Override
    public void onRecordAudioPermission(int requestCode, boolean granted) {
        if(granted) {
            toVideoRecordActivity();
        }else{
            showPermissionTip("请在系统设置中开启恋狗网的录音权限");
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must run before showVideoListFragment, which uses mFragmentManager.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showVideoListFragment();
    }


    private FragmentManager mFragmentManager;
    private VideoListFragment mVideoListFragment;
    private TipDialog mPermissionTip;
    private boolean isGrid = false;

    /**
     * The dialog is created once with a fixed title and button; only the tip text changes between
     * camera and audio denials.
     */
    private void showPermissionTip(String tip){
        if(mPermissionTip==null){
            mPermissionTip = new TipDialog(this);
            mPermissionTip.setTitle("温馨提示");
            mPermissionTip.setConfirm("知道了");
        }
        mPermissionTip.setTip(tip);
        mPermissionTip.show();
    }


    private void showVideoListFragment(){
        // Created once for the logged-in user's id and reused on later calls.
        if(mVideoListFragment==null){
            mVideoListFragment = new VideoListFragment(App.getApp().getUserInfo().getUserid());
        }
        mFragmentManager.showFragment(mVideoListFragment);
    }
}
