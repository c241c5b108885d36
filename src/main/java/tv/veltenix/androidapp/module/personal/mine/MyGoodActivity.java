package tv.veltenix.androidapp.module.personal.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;

/**
 * Description: 我的展示 — the signed-in user's showcase posts, as a list or a grid.
 */
public class MyGoodActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_mode)
    private ImageView iv_mode;

    private GoodListFragment mGoodListFragment;
    /**
     * Mirrors the fragment's mode, which starts as a list.
     */
    private boolean isGrid = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mygood);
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
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_mode:
                // The icon shows the mode the next tap switches to.
                mGoodListFragment.changeMode();
                isGrid = !isGrid;
                iv_mode.setImageResource(isGrid ? R.drawable.listmode : R.drawable.gridmode);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mGoodListFragment = new GoodListFragment(App.getApp().getUserInfo().getUserid());
        initFragmentManager(R.id.framelayout).showFragment(mGoodListFragment);
    }
}
