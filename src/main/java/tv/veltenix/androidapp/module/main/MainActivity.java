package tv.veltenix.androidapp.module.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;

/**
 * The hub after login: the tab bar (live, home, found, me) over the tab content.
 */
public class MainActivity extends BaseActivity {
    @Inject(R.id.tv_live)
    private TextView tv_live;
    @Inject(R.id.tv_home)
    private TextView tv_home;
    @Inject(R.id.tv_found)
    private TextView tv_found;
    @Inject(R.id.tv_personal)
    private TextView tv_personal;

    private TextView[] mTabs;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        mTabs = new TextView[]{tv_live, tv_home, tv_found, tv_personal};
    }

    @Override
    protected void onSetListener() {
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        selectTab(0);
    }

    private void selectTab(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
    }
}
