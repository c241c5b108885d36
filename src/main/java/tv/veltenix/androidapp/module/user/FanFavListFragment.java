package tv.veltenix.androidapp.module.user;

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
import tv.veltenix.androidapp.pojo.user.UserListResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * The signed-in user's fans (argument "type" 0, fans?) or followed users (1, follows?), page by
 * page.
 */
public class FanFavListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private RecyclerView rv_users;

    private int type = 0;
    private ArrayList<UserListResponse.User> mUsers;
    private UserAdapter mAdapter;
    private int pageNo = 0;
    private int pageNum = 15;
    private boolean isLoadMore;

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            type = bundle.getInt("type", 0);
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
        HttpUtils.getInstance().interfaceapi(type == 1 ? "follows?" : "fans?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                finishQuery();
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    UserListResponse response = new Gson().fromJson(body, UserListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        if (!isLoadMore) {
                            mUsers.clear();
                        }
                        if (!CommonUtil.isEmpty(response.getData())) {
                            mUsers.addAll(response.getData());
                        }
                        mAdapter.notifyDataSetChanged();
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

    private void finishQuery() {
        dismissBbProgress();
        if (isLoadMore) {
            pullView.footFinish();
        } else {
            pullView.headFinish();
        }
        pullView.setCanPullFoot(mUsers.size() > 0 && mUsers.size() % pageNum == 0);
    }
}
