/*
 * Hosts the current user's DynamicListFragment in R.id.framelayout and lets iv_mode switch it
 * between display modes. isGrid tracks the mode only to choose the toolbar icon. After a switch,
 * the icon shows the other mode: listmode while in grid, gridmode while in list.
 */
package tv.veltenix.androidapp.module.personal.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.module.found.dynamic.DynamicListFragment;

/**
 * Description: 我的发布
 */
public class MyPublishActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_mode)
    private ImageView iv_mode;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mypublish);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_mode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_mode:
                // The tap is ignored until the fragment exists, so isGrid and the fragment's mode
                // only change together.
                if(mDynamicListFragment!=null){
                    mDynamicListFragment.changeMode();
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

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The fragment manager must exist before showDynamicListFragment, which uses it.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showDynamicListFragment();
    }

    private FragmentManager mFragmentManager;
    private DynamicListFragment mDynamicListFragment;
    /**
     * Starts false and is flipped only here, alongside each changeMode call.
     */
    private boolean isGrid = false;
    /**
     * Builds the fragment once for the logged-in user's id and reuses it on later calls.
     */
    private void showDynamicListFragment(){
        if(mDynamicListFragment==null){
            mDynamicListFragment = new DynamicListFragment(App.getApp().getUserInfo().getUserid());
        }
        mFragmentManager.showFragment(mDynamicListFragment);
    }
}
