/*
 * Shows the results of a filter search built in SearchActivity. The SearchParams passed under
 * "searchkey" are read in onGetIntent. afterOnCreate then sets up the fragment manager and
 * displays a mode-1 UserListFragment that receives the same params through its arguments bundle.
 */
package tv.veltenix.androidapp.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.entity.SearchParams;

public class SearchResultActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    private FragmentManager mFragmentManager;

    private UserListFragment mUserListFragment;

    private SearchParams mParams;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_searchresult);
    }

    @Override
    protected void initViews() {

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
        // Null if the extra is absent; the cast requires the sender to have put a SearchParams.
        mParams = (SearchParams) intent.getSerializableExtra("searchkey");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);

        showSearchResult();
    }

    private void showSearchResult() {
        if (mUserListFragment == null) {
            mUserListFragment = new UserListFragment(1);
        }

        // The params reach the fragment under the same "searchkey" key and are set before the
        // fragment is shown.
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchkey", mParams);
        mUserListFragment.setArguments(bundle);
        mFragmentManager.showFragment(mUserListFragment);
    }

}
