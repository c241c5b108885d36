/*
 * Lists the users the signed-in user has blocked, through a UserAdapter that carries a remove
 * action, and pages them with a PullLayout. afterOnCreate builds the list and the adapter and
 * starts the first query. Pulling down resets to page 0 and replaces the list; pulling up works
 * out the next page from how many rows are held and appends to them. Every query ends in
 * finishQuery, which closes the matching pull indicator and decides whether pulling up stays
 * possible. A removal drops the user from the shared list only after the server confirms it.
 */
package tv.veltenix.androidapp.module.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.module.user.UserAdapter;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.user.UserListResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * The users the signed-in user has blocked (blacklist/list?), page by page; "移除" unblocks one
 * (blacklist/delete/{id}?).
 */
public class BlackListActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_users)
    private RecyclerView rv_users;

    /**
     * This is the same list the adapter renders, so every change here must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private ArrayList<UserListResponse.User> mUsers;
    private UserAdapter mAdapter;
    /**
     * Zero-based page index sent as "page"; the pull listener sets it before each query.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; finishQuery also uses it to tell a full page from a last, short
     * one.
     */
    private int pageNum = 15;
    /**
     * Set before each query; the response callback reads it to choose between replacing and
     * appending, and finishQuery reads it to close the right indicator.
     */
    private boolean isLoadMore;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_blacklist);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                pageNo = 0;
                isLoadMore = false;
                queryBlackList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                // The next page is derived from the rows already held, e.g. 30 rows with a page
                // size of 15 gives page 2.
                pageNo = mUsers.size() / pageNum;
                isLoadMore = true;
                queryBlackList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mUsers = new ArrayList<>();
        mAdapter = new UserAdapter(this, mUsers);
        mAdapter.setRemove("移除", new UserAdapter.Listener() {
            @Override
            public void onRemove(UserListResponse.User user) {
                removeBlack(user);
            }
        });
        rv_users.setLayoutManager(new LinearLayoutManager(this));
        rv_users.setAdapter(mAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
        // Only the first load shows the progress dialog; finishQuery dismisses it after every
        // query, including pulls.
        showBbProgress();
        queryBlackList();
    }

    private void queryBlackList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("blacklist/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                finishQuery();
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    UserListResponse response = new Gson().fromJson(body, UserListResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // A refresh clears the old rows only once a successful answer arrives, so
                        // a failed refresh leaves the list as it was.
                        if (!isLoadMore) {
                            mUsers.clear();
                        }
                        if (!CommonUtil.isEmpty(response.getData())) {
                            mUsers.addAll(response.getData());
                        }
                        // Runs even when the page came back empty, so a refresh that returns
                        // nothing also clears the rows on screen.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // Reached after both a handled answer and a parse failure, so the pull indicator
                // closes in every case except a network exception, which calls finishQuery itself.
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
        // Pull-up stays possible only while the list is a nonzero multiple of the page size: 15 or
        // 30 rows allow it, 14 rows (a short last page) and 0 rows do not.
        pullView.setCanPullFoot(mUsers.size() > 0 && mUsers.size() % pageNum == 0);
    }

    private void removeBlack(final UserListResponse.User user) {
        showBbProgress();
        // The blocked user's id goes into the request path.
        HttpUtils.getInstance().interfaceapi("blacklist/delete/" + user.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    ResponseResult result = new Gson().fromJson(body, ResponseResult.class);
                    if (result.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("已移出黑名单");
                        // The row object came from this same list through the adapter, so it is
                        // removed without a refetch.
                        mUsers.remove(user);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }
}
