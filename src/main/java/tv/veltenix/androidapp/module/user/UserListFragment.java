/*
 * Shows a pageable, pull-to-refresh list of users that it fetches with GET requests and parses
 * with Gson into UserListResponse. afterOnCreate builds the list and its adapter and starts the
 * first query. Pulling the header reloads page 0, pulling the footer asks for the next page, and
 * setSearchKey reloads once the views exist. Every query goes through queryUsers, which adds page
 * and num, lets queryPath add its own fields and pick the path, and then calls finishQuery after
 * success, a server error or a network failure.
 */
package tv.veltenix.androidapp.module.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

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
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.SearchParams;
import tv.veltenix.androidapp.pojo.user.UserListResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * Users found by a search, page by page. Mode 1 filters by the SearchParams in the "searchkey"
 * argument (search?); mode 2 matches the keyword given through setSearchKey (search-friend?).
 * Subclasses (mode 0) list users of another query, without the "nothing found" toast.
 */
public class UserListFragment extends BaseFragment {
    private static final int MODE_FILTER = 1;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private RecyclerView rv_users;

    /**
     * Stays 0 when the empty constructor is used. In queryPath only MODE_FILTER (1) picks the
     * filter query, and every other value picks the keyword query.
     */
    private int mMode;
    private SearchParams mParams;
    private String mSearchKey;

    private ArrayList<UserListResponse.User> mUsers;
    private UserAdapter mAdapter;
    /**
     * Zero-based page number sent as page. pageNum (15) is the page size sent as num and also the
     * divisor used for paging.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    /**
     * Set before each query and read when its answer comes back. When true, results are appended
     * and footFinish closes the footer. When false, results replace the list and headFinish closes
     * the header.
     */
    private boolean isLoadMore;

    public UserListFragment() {
    }

    @SuppressLint("ValidFragment")
    public UserListFragment(int mode) {
        mMode = mode;
    }

    /**
     * The keyword for mode 2; a shown list reloads with it at once.
     */
    public void setSearchKey(String key) {
        mSearchKey = key;
        // mAdapter is set only in afterOnCreate. Before that the key is just stored, and the first
        // query picks it up.
        if (mAdapter != null) {
            pageNo = 0;
            isLoadMore = false;
            showBbProgress();
            queryUsers();
        }
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            mParams = (SearchParams) bundle.getSerializable("searchkey");
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_userlist);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                pageNo = 0;
                isLoadMore = false;
                queryUsers();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // The next page comes from what is already loaded. For example, 30 users / 15
                // gives page 2, which is the third page counting from 0.
                pageNo = mUsers.size() / pageNum;
                isLoadMore = true;
                queryUsers();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mUsers = new ArrayList<>();
        mAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
        showBbProgress();
        queryUsers();
    }

    private void queryUsers() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi(queryPath(params)).params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                finishQuery();
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    UserListResponse response = new Gson().fromJson(body, UserListResponse.class);
                    // If parsing fails or the answer lacks fields, the exception goes to the catch
                    // below, which only logs it. finishQuery still runs after it.
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        if (!isLoadMore) {
                            // mUsers is the list handed to UserAdapter, so it is changed in place
                            // and notifyDataSetChanged follows every change.
                            mUsers.clear();
                        }
                        if (!CommonUtil.isEmpty(response.getData())) {
                            mUsers.addAll(response.getData());
                        }
                        mAdapter.notifyDataSetChanged();
                        // Mode 0 never shows the empty-result toast.
                        if (mUsers.isEmpty() && mMode != 0) {
                            showToastShort("没有找到符合条件的用户");
                        }
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                finishQuery();
            }
        });
    }

    /**
     * Adds the query's own parameters to params and gives its path.
     */
    protected String queryPath(HttpUtils.RequestParam params) {
        // Filter fields are added only when the arguments carried SearchParams. Without them,
        // search? gets just page and num.
        if (mMode == MODE_FILTER) {
            if (mParams != null) {
                params.add("gender", mParams.getGender());
                params.add("time", mParams.getTime());
                params.add("age", mParams.getAge());
                params.add("city", mParams.getCity());
                params.add("star", mParams.getStar());
            }
            return "search?";
        }
        // Every mode other than 1 lands here. mSearchKey is null until setSearchKey runs.
        params.add("keyword", mSearchKey);
        return "search-friend?";
    }

    private void finishQuery() {
        dismissBbProgress();
        if (isLoadMore) {
            pullView.footFinish();
        } else {
            pullView.headFinish();
        }
        // The footer stays pullable only while the list holds a whole number of full pages. For
        // example, 30 users allow another pull, but 37 or 0 users do not.
        pullView.setCanPullFoot(mUsers.size() > 0 && mUsers.size() % pageNum == 0);
    }
}
