package tv.veltenix.androidapp.module.live;

import android.support.v7.widget.GridLayoutManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.home.LiveListResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * A page of the live tab listing the rooms of one endpoint in a grid, paged with pull to refresh
 * and pull to load more.
 */
public abstract class LiveListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;

    protected final ArrayList<LiveListResponse.LiveItem> mLives = new ArrayList<>();
    private BaseAdapter<?, LiveListResponse.LiveItem> mLiveAdapter;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    private int currentMode = MODE_QUERY;
    private int pageNo = 0;
    private final int pageNum;
    private final String api;

    protected LiveListFragment(String api, int pageNum) {
        this.api = api;
        this.pageNum = pageNum;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });
    }

    /**
     * Shows mLives through adapter in a grid of that many columns on list, and loads the first page.
     */
    protected void showLives(RecyclerView list, int columns, int delayDist, BaseAdapter<?, LiveListResponse.LiveItem> adapter) {
        pullView.setDelayDist(delayDist);
        mLiveAdapter = adapter;
        list.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.GRID_LIST, getResources().getDrawable(R.drawable.shape_div)));
        list.setAdapter(adapter);
        // The pager builds this page beside the hot page, so the first load runs quietly without
        // a progress dialog of its own.
        getLiveList();
    }

    private void getLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi(api).params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                finishLoad();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    LiveListResponse responseResult = new Gson().fromJson(string, LiveListResponse.class);
                    if (NetConfig.CODE_SUCCESS.equals(responseResult.getApi_code())) {
                        // Load-more appends; refresh and the first query replace the list.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        if (!CommonUtil.isEmpty(responseResult.getData())) {
                            mLives.addAll(responseResult.getData());
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                finishLoad();
            }
        });
    }

    /**
     * Ends the pull that started the load; more can be pulled only after a full page.
     */
    private void finishLoad() {
        if (currentMode == MODE_REFRESH) {
            pullView.headFinish();
        } else if (currentMode == MODE_LOADMORE) {
            pullView.footFinish();
        }
        pullView.setCanPullFoot(mLives.size() % pageNum == 0 && mLives.size() != 0);
    }
}
