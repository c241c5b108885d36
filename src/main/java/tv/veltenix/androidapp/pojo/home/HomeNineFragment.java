/*
 * Sets up a home-screen fragment that shows the fragment_homenine layout and gives its recycler
 * view a three-column grid; both views are @Inject fields bound to ids in that layout.
 */
package tv.veltenix.androidapp.pojo.home;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;

public class HomeNineFragment extends BaseFragment {

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.rv_nine)
    private RecyclerView rv_nine;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_homenine);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initNineView dereferences rv_nine, so the injected view must already be present when
        // this runs.
        initNineView();
    }

    private void initNineView()
    {
        // A span count of 3 places items three per row, so seven items fill rows of 3, 3 and 1; no
        // adapter is attached here.
        rv_nine.setLayoutManager(new GridLayoutManager(getActivity(),3));
    }
}
