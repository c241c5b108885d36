/*
 * Shows either the user's fans or the people they follow, chosen by the "type" intent extra. The
 * title is set from type, and the same type goes to a FanFavListFragment in its arguments, which
 * is shown in the framelayout container.
 */
package tv.veltenix.androidapp.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;

/**
 * 带我的粉丝和关注
 */
public class FanFavListActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;

    private FragmentManager mFragmentManager;

    /**
     * onGetIntent sets this from the extra, and defaults to fans when the extra is missing.
     */
    private int type = 0;//0是粉丝，1是关注

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_fanfavlist);
    }

    @Override
    protected void initViews() {
        // Any type other than 0 or 1 leaves the title unchanged. The title matches the extra only
        // if onGetIntent runs before initViews.
        switch (type) {
            case 0:
                tv_title.setText("我的粉丝");
                break;
            case 1:
                tv_title.setText("关注的人");
                break;
        }


    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);

        FanFavListFragment fanFavListFragment = new FanFavListFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the same type through its arguments, so it loads the same list the
        // title names.
        bundle.putInt("type", type);
        fanFavListFragment.setArguments(bundle);

        mFragmentManager.showFragment(fanFavListFragment);
    }
}
