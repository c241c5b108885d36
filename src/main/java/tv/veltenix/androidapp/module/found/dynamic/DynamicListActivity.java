/*
 * Activity that shows a single DynamicListFragment in R.id.framelayout, with a back icon that
 * finishes the activity.
 */
package tv.veltenix.androidapp.module.found.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;

public class DynamicListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    private FragmentManager mManager;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_dynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // The back icon only finishes the activity, with no result set.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The manager is created first because showFragment needs the container; each time
        // afterOnCreate runs, a fresh DynamicListFragment is built and shown.
        mManager = initFragmentManager(R.id.framelayout);
        mManager.showFragment(new DynamicListFragment());
    }
}
