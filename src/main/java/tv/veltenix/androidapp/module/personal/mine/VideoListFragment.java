/*
 * Shows one user's posts as a paged, pull-to-refresh list that can switch to a three-column grid,
 * with a horizontal tag bar that filters the list by category. Setup loads the tags first, and
 * their success handler sends the first list query, so the list never loads before the tag request
 * returns. Pulling, tapping a tag and EventBus events all reset pageNo and currentMode and then
 * call queryDynamic, whose response handler reads currentMode to decide whether to replace or
 * append rows and how to end the loading indicator. Each row offers actions (like, delete, report,
 * hot toggle) that call the server and then patch the shared mDynamics list in place.
 */
package tv.veltenix.androidapp.module.personal.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.event.NotifyGoodEntity;
import tv.veltenix.androidapp.module.found.dynamic.VideoDetailActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.pojo.IntResponse;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.LargePhotoActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.view.dialog.ReportDialog;

public class VideoListFragment extends BaseFragment {

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_dynamic)
    private RecyclerView rv_dynamic;
    @Inject(R.id.rv_tags)
    private RecyclerView rv_tags;
    /**
     * Both adapters wrap the fragment's own lists, so code changes mDynamics or mTags directly and
     * then calls a notify method instead of handing new data to the adapter.
     */
    private DynamicAdapter mDynamicAdapter;
    private TagsAdapter mTagsAdapter;
    /**
     * Holds every loaded page in server order; its size is also the paging cursor, since the next
     * page number and whether the footer can pull are both worked out from it.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;
    private ArrayList<HomeTagsResponse.Data> mTags;
    /**
     * Each layout manager is kept with its matching divider, so changeMode can swap both parts of
     * a pair together.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private DividerItemDecoration linearDivider;
    private DividerItemDecoration gridDivider;

    /**
     * The tag whose id is sent as cateid; it stays null when the tag list came back empty.
     */
    private HomeTagsResponse.Data mSelectedTag;
    /**
     * Read by the adapter's getItemViewType and by the bind code, so the same item gets a
     * different layout and cell size in grid mode.
     */
    private boolean isGrid = false;
    private String userid = "0";//用户ID
    private int pageNo = 0;//【必须】默认为0 0：重新请求第一页；
    private int pageNum = 15;//【必须】每页条数
    /**
     * currentMode records why the current list request was sent: REFRESH ends the header
     * animation, LOADMORE appends rows and ends the footer, and QUERY replaces the rows and closes
     * the blocking progress dialog.
     */
    private final static int MODE_REFRESH = 0;
    private final static int MODE_LOADMORE = 1;
    private final static int MODE_QUERY = 2;
    private int currentMode = MODE_QUERY;

    /**
     * Both dialogs are created on first use and then reused, with a new listener set before each
     * show.
     */
    private ConfirmDialog mConfirmDialog;

    private ReportDialog mReportDialog;

    /**
     * If the system recreates the fragment, it uses the no-argument constructor, so an id given
     * here is lost and userid falls back to "0" unless the arguments supply one.
     */
    @SuppressLint("ValidFragment")
    public VideoListFragment(String userid) {
        this.userid = userid;
    }

    public VideoListFragment() {
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_minedynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A pull on the header always goes back to the first page and replaces the current
                // rows.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is worked out from the rows already loaded, e.g. 30 rows with 15
                // per page gives pageNo 2, the third page counting from 0.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
        rv_tags.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clears every tag's flag before setting the tapped one, so exactly one tag is
                // drawn as selected.
                for (HomeTagsResponse.Data d : mTags) {
                    d.setIsselected(false);

                }
                mTags.get(position).setIsselected(true);
                mSelectedTag = mTags.get(position);
                mTagsAdapter.notifyDataSetChanged();
                // Scrolls to the top and resets to page 0 in QUERY mode, so the new category
                // replaces the old rows behind a blocking progress dialog.
                rv_dynamic.scrollToPosition(0);
                pageNo = 0;
                currentMode = MODE_QUERY;
                showBbProgress();
                queryDynamic();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The order matters: the list and its adapter must exist before initTagsList, because the
        // tag response calls queryDynamic, which fills mDynamics.
        EventBus.getDefault().register(this);
        initDynamicList();
        showBbProgress();
        initTagsList();

    }

    private void initTagsList() {
        mTags = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(getActivity(), mTags);
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_tags.setAdapter(mTagsAdapter);
        getTags();

    }
    /**
     * Any failure here (exception, non-success code or parse error) only closes the progress
     * dialog, so the list query is never sent and the list stays empty.
     */
    private void getTags() {
        HttpUtils.getInstance().interfaceapi("post/cate?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HomeTagsResponse>() {
                    }.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        mTags.clear();
                        if (!CommonUtil.isEmpty(responseResult.getData())) {
                            mTags.addAll(responseResult.getData());
                            // The first tag starts selected. With no tag the first list query goes
                            // out without cateid.
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);
                        }
                        // The list query is sent whether or not any tags came back; with none,
                        // mSelectedTag stays as it was.
                        queryDynamic();
                        mTagsAdapter.notifyDataSetChangedHandler();
                    } else {
                        dismissBbProgress();
                    }

                } catch (Exception e) {
                    LogDebug.e(e);
                    dismissBbProgress();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the subscription that afterOnCreate registered, so events stop reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        // A non-null arguments bundle replaces any id passed to the constructor with the
        // "userinfo" string.
        if (bundle != null) {
            userid = getArguments().getString("userinfo");

        }
    }

    private void initDynamicList() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // The grid always has three columns, which matches the one-third cell width computed when
        // a row is bound.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        linearDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div));
        gridDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.GRID_LIST, getResources().getDrawable(R.drawable.shape_div));
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(getActivity(), mDynamics);
        // The first layout manager is a separate LinearLayoutManager instance; the
        // linearLayoutManager field is only used after toggling back from the grid.
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
        rv_dynamic.addItemDecoration(linearDivider);
    }

    public void changeMode() {
        // Remembers the first visible row before the swap and scrolls back to it afterwards, so
        // the user stays near the same item.
        int position = rv_dynamic.getFirstVisiblePosition();
        if (isGrid) {
            isGrid = false;
            rv_dynamic.setLayoutManager(linearLayoutManager);
            rv_dynamic.removeItemDecoration(gridDivider);
            rv_dynamic.addItemDecoration(linearDivider);
        } else {
            isGrid = true;
            rv_dynamic.setLayoutManager(gridLayoutManager);
            rv_dynamic.removeItemDecoration(linearDivider);
            rv_dynamic.addItemDecoration(gridDivider);

        }
        rv_dynamic.scrollToPosition(position);
    }

    /**
     * Sends page, num and an optional cateid to the list endpoint for userid. The response handler
     * uses currentMode as it is when the reply arrives, not as it was when the request was sent.
     */
    private void queryDynamic() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        if (mSelectedTag != null)
            params.add("cateid", mSelectedTag.getId());
        HttpUtils.getInstance().interfaceapi("post3/list/" + userid + "?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On a network error the rows stay as they are; the footer can pull only when the
                // row count is a nonzero multiple of pageNum, e.g. 30 rows allow it and 22 rows do
                // not.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // QUERY requests showed the blocking dialog, while refresh and load-more requests
                // showed the pull view's own animation, so each mode closes its own indicator.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DynamicListResponse>() {
                    }.getType();
                    DynamicListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<DynamicListResponse.DynamicItem> dynamics = responseResult.getData();
                        // Load-more appends to the existing rows; refresh and query replace them,
                        // even when the new page is empty.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        if (!CommonUtil.isEmpty(dynamics)) {
                            mDynamics.addAll(dynamics);
                        }
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // This step runs after the try block, so the indicator closes even when the API
                // code is not a success or the body fails to parse.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                // A full page suggests more data; a short page disables load-more. With 15 per
                // page, 15 rows enable it and 9 rows disable it. An empty load-more leaves the
                // count as it was, so the footer state does not change.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Only message 0 is handled; it finishes the header after a refresh and the footer in any
     * other mode.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    private void stopRefreshOrLoad() {
        // Sends the finish through the handler, which runs it on the handler's own thread instead
        // of inside the HTTP callback.
        mHandler.sendEmptyMessage(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyGoodEntity notifyEntity) {
        // Events come in on the main thread, so this handler changes mDynamics and calls
        // notifyDataSetChanged directly, while the HTTP callbacks use the adapter's handler-based
        // notify.
        DynamicListResponse.DynamicItem changed = notifyEntity.getDynamicItem();
        switch (notifyEntity.getTag()) {
            case NotifyGoodEntity.TAG_REFRESH:
                // Every loaded row with the same id gets the event's like and comment counts;
                // nothing is fetched again.
                for (DynamicListResponse.DynamicItem item : mDynamics) {
                    if (item.getId().equals(changed.getId())) {
                        item.setLike_num(changed.getLike_num());
                        item.setComment_num(changed.getComment_num());
                    }
                }
                mDynamicAdapter.notifyDataSetChanged();
                break;
            case NotifyGoodEntity.TAG_ADD:
                // A new post triggers the pull view's header action; the head callback above is
                // what resets to page 0 and reloads.
                pullView.autoHead();
                break;
        }
    }


    private void showDeleteDialog(DynamicListResponse.DynamicItem item) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(getActivity());
            mConfirmDialog.setTitle("温馨提示");
            mConfirmDialog.setTip("确定要删除这条展示吗?");
        }
        // The listener is set again on every show, so confirming deletes the item this call was
        // given, not one from an earlier show.
        mConfirmDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                delete(item);
            }
        });
        mConfirmDialog.show();
    }

    private void delete(DynamicListResponse.DynamicItem item) {
        // On success the item is removed from mDynamics by object reference, so the row goes away
        // without reloading the list.
        HttpUtils.getInstance().interfaceapi("post3/delete/" + item.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String s) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(s, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("删除成功");
                        mDynamics.remove(item);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });

    }

    private void showMoreDialog(final String dynamicid) {
        if (mReportDialog == null) {
            mReportDialog = new ReportDialog(getActivity());
        }
        mReportDialog.setListener(new ReportDialog.Listener() {
            @Override

            public void onReport(String reason) {
                // Only the post id goes to the report endpoint; the server's api_msg is shown when
                // the code is not a success.
                report(dynamicid);
            }
        });
        mReportDialog.show();
    }

    private void report(String id) {
        HttpUtils.getInstance().interfaceapi("report/post3/" + id + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("举报成功");
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }


    /**
     * Checks whether the current user already liked the post; the response data is 1 when they
     * have, and any other value goes on to zan.
     */
    private void checkZan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance().interfaceapi("post3/isstar/" + dynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Type type = new TypeToken<IntResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    IntResponse responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        if (responseresult.getData() == 1) {
                            showToastShort("您已经赞过这条说说");
                        } else {
                            zan(dynamic);
                        }
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    private void zan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance().interfaceapi("post3/star/" + dynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // The like count is raised by one on the local item instead of being read
                        // back from the server.
                        dynamic.setLike_num(dynamic.getLike_num() + 1);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                        showToastShort("点赞成功");
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }


    private void setHot(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id", dynamic.getId());
        // setHot and cancelHot call the same endpoint and differ only in the hot value sent ("1"
        // or "0") and the ishot string stored locally on success.
        params.add("hot", "1");
        HttpUtils.getInstance().interfaceapi("post2/sethot?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String s) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(s, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        dynamic.setIshot("1");
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    private void cancelHot(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id", dynamic.getId());
        params.add("hot", "0");
        HttpUtils.getInstance().interfaceapi("post2/sethot?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String s) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(s, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        dynamic.setIshot("0");
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Chooses one of six layouts per item from the grid flag and the item's ids, and binds each
     * layout's views and click actions. Grid types are even and list types are odd.
     */
    private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem> {

        public DynamicAdapter(Context context, ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            DynamicListResponse.DynamicItem item = getItem(position);
            // An empty id with a vod_id is a live item (2 in the grid, 3 in the list); both ids
            // present is a replay (4 or 5); anything else is a shared post (0 or 1). For example,
            // id "12" with an empty vod_id gives 0 in the grid and 1 in the list.
            return isGrid ? (CommonUtil.isEmpty(item.getId()) && !CommonUtil.isEmpty(item.getVod_id()) ? 2 : (!CommonUtil.isEmpty(item.getVod_id()) && !CommonUtil.isEmpty(item.getId())) ? 4 : 0) : (CommonUtil.isEmpty(item.getId()) && !CommonUtil.isEmpty(item.getVod_id()) ? 3 : (CommonUtil.isEmpty(item.getVod_id()) == false && CommonUtil.isEmpty(item.getId()) == false) ? 5 : 1);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Each view type from getItemViewType maps to exactly one layout here, so the two
            // methods must be changed together.
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_grid, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_good, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_grid, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_list, parent, false);
                    break;
                case 4:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_grid, parent, false);
                    break;
                case 5:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_replay_list, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected DynamicHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DynamicHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(DynamicHolder holder, int position) {

            final DynamicListResponse.DynamicItem item = getItem(position);
            final DynamicListResponse.User user = item.getUser();
            if (isGrid) {
                // Grid cells are square, a third of the screen width minus 2 pixels, e.g. (1080 -
                // 2) / 3 = 359 px on a 1080 px screen.
                holder.itemView.getLayoutParams().width = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - 2) / 3;
                holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - 2) / 3;
            } else {
                holder.itemView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                holder.itemView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            //是否显示头像
            boolean showavatar = false;
            //是否显示评论
            boolean showcomment = false;
            //是否显示观众数
            boolean showviewer = false;
            //是否显示文字内容
            boolean showcontent = false;
            // The four flags decide which groups of views are bound below; views of a group that
            // is off for this type are not touched.
            switch (getItemViewType(position)) {
                case 0://分享视频宫格
                    showavatar = false;
                    showcomment = true;
                    showviewer = false;
                    showcontent = false;
                    break;
                case 1://分享视频列表
                    showavatar = true;
                    showcomment = true;
                    showviewer = false;
                    showcontent = true;
                    break;
                case 2://直播宫格
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 3://直播列表
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 4://直播回放宫格
                    showavatar = false;
                    showcomment = true;
                    showcontent = false;
                    showviewer = true;
                    break;
                case 5://直播回放列表
                    showavatar = true;
                    showcomment = true;
                    showcontent = true;
                    showviewer = true;
                    break;
            }

            //处理文字内容
            if (showcontent) {
                // Empty text hides the content view completely, so a post with no text takes no
                // vertical space.
                String content = item.getContent();
                if (CommonUtil.isEmpty(content)) {
                    holder.tv_content.setVisibility(View.GONE);
                } else {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(content);
                }
            }

            //用户信息
            if (showavatar) {
                // A gender of 1 shows the boy icon and any other value shows the girl icon.
                holder.tv_nick.setText(user.getNickname());
                //性别
                if (user.getGender() == 1) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                //头像
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
                //时间
                long time = item.getCreated_at() * 1000L;
                // created_at is in seconds and is converted to milliseconds for formatting, e.g.
                // 1000 becomes 1000000 ms.
                holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
                //看VIP
                long viptime = user.getVip_util();
                // vip_util is compared in seconds with the current time, so the badge shows only
                // while it is positive and still in the future; otherwise it is INVISIBLE and
                // keeps its space.
                if (viptime > 0) {
                    long current = CommonUtil.getCurrentMS() / 1000L;
                    if (current < viptime) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
                //等级信息
                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                // A rank id with no local level entry hides the level badge instead of showing an
                // empty one.
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    holder.levelRL.setVisibility(View.VISIBLE);
                    Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            }
            //处理评论
            if (showcomment) {
                // Counts are shown from the item itself, which zan and the refresh event change
                // directly.
                holder.tv_comment.setText(String.valueOf(item.getComment_num()));
                holder.tv_zan.setText(String.valueOf(item.getLike_num()));
                holder.zanLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkZan(item);
                    }
                });
                // The author of the post gets a delete button and everyone else gets a report
                // button, decided by comparing the post author's id with the logged-in user's id.
                if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
                    holder.iv_more.setImageResource(R.drawable.delete);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override

                        public void onClick(View view) {
                            showDeleteDialog(item);
                        }
                    });
                } else {
                    holder.iv_more.setImageResource(R.drawable.more_gray);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMoreDialog(item.getId());
                        }
                    });
                }
                // The hot toggle reads ishot when tapped, so after a successful set or cancel the
                // next tap does the opposite.
                holder.tv_hot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("1".equals(item.getIshot())) {
                            cancelHot(item);
                        } else {
                            setHot(item);
                        }
                    }
                });
            }
            //观众数
            if (showviewer) {
                holder.tv_viewer.setText(item.getView_num());
            }
            //处理图片
            switch (getItemViewType(position)) {
                // Grid shared posts show only their first thumbnail at 150x150.
                case 0://说说宫格
                    // The grid shared-video cell shows only the first thumbnail; a post without
                    // one loads nothing, which clears the recycled cell.
                    Utils.showImage(getContext(), holder.iv_photo, 150, 150, CommonUtil.isEmpty(item.getImgs_thumb()) ? null : NetConfig.getImageUrl((item.getImgs_thumb().get(0))));
                    break;
                case 1://说说列表
                    final ArrayList<String> imgs = item.getImgs();
                    //处理图片部分
                    View.OnClickListener onimageclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps do nothing when the post has no full-size image list. Otherwise
                            // the slot's view id gives the start position in LargePhotoActivity,
                            // e.g. iv_img3 opens at index 2.
                            if (imgs != null) {
                                //大图浏览
                                Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                                switch (v.getId()) {
                                    case R.id.iv_img1:
                                        intent.putExtra("position", 0);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img2:
                                        intent.putExtra("position", 1);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img3:
                                        intent.putExtra("position", 2);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img4:
                                        intent.putExtra("position", 3);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img5:
                                        intent.putExtra("position", 4);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img6:
                                        intent.putExtra("position", 5);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img7:
                                        intent.putExtra("position", 6);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img8:
                                        intent.putExtra("position", 7);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img9:
                                        intent.putExtra("position", 8);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                }
                            }
                        }
                    };
                    // The number of visible slots comes from the thumbnail list, while the viewer
                    // gets the full-size imgs list.
                    int imgsize = 0;
                    ArrayList<String> thumbs = item.getImgs_thumb();
                    if (!CommonUtil.isEmpty(thumbs))
                        imgsize = thumbs.size();
                    // The nine slots are ordered to match iv_img1 to iv_img9, so slot i shows
                    // thumbnail i.
                    ImageView[] imageViews = new ImageView[]{
                            holder.iv_img1, holder.iv_img2, holder.iv_img3,
                            holder.iv_img4, holder.iv_img5, holder.iv_img6,
                            holder.iv_img7, holder.iv_img8, holder.iv_img9,
                    };
                    //图片显示
                    for (int i = 0; i < imgsize; i++) {
                        // Each visible slot's height is a third of the screen width minus 20dp,
                        // e.g. (1080 - 60) / 3 = 340 px at density 3.
                        Utils.showImage(getContext(), imageViews[i], NetConfig.getImageUrl(thumbs.get(i)));
                        imageViews[i].setVisibility(View.VISIBLE);
                        imageViews[i].getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext())) / 3;
                        imageViews[i].setOnClickListener(onimageclick);
                    }
                    //图片隐藏
                    for (int i = imgsize; i < 9; i++) {
                        // Empty slots in a partly filled row of three are INVISIBLE so the row
                        // keeps its columns, and the rest are GONE. For example, 4 images leave
                        // slots 5 and 6 invisible and 7 to 9 gone, and 3 images make slots 4 to 9
                        // all gone.
                        if ((imgsize < 3 && i < 3) || (imgsize < 6 && imgsize > 3 && i < 6) || (imgsize < 9 && imgsize > 6 && i < 9)) {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        } else {
                            imageViews[i].setVisibility(View.GONE);
                        }
                        // Hidden slots lose their listener, so a recycled cell cannot open images
                        // from an earlier post.
                        imageViews[i].setOnClickListener(null);
                    }
                    break;
                //直播封面部分
                case 2://直播宫格
                case 3://直播列表
                case 4://直播回放宫格
                case 5://直播回放列表
                    // Live and replay cells show the author's live banner as their cover, not an
                    // image from the post.
                    Utils.showImage(getContext(), holder.iv_photo, 310, 250, NetConfig.getImageUrl(user.getLive_banner()));
                    break;
            }


            //设置点击
            switch (getItemViewType(position)) {
                // Shared posts and replays open the detail screen with the whole item as the
                // "dynamic" extra.
                case 0://视频宫格
                case 1://视频列表
                case 4://视频回放宫格
                case 5://视频回放列表
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                            intent.putExtra("dynamic", item);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                // Live cells open the live room by the author's haoma as "roomnumber"; view types
                // with no case here get no new click listener.
                case 2://直播宫格
                case 3://直播列表
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                            intent.putExtra("roomnumber", user.getHaoma());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Holds the union of views used by all six row layouts; the bind code touches only the views
     * that belong to the current type's layout.
     */
    private class DynamicHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_comment)
        public ImageView iv_comment;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.iv_photo)
        public ImageView iv_photo;
        @Inject(R.id.iv_zan)
        public ImageView iv_zan;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_more)
        public ImageView iv_more;
        @Inject(R.id.tv_hot)
        public TextView tv_hot;
        @Inject(R.id.tv_content)
        public TextView tv_content;
        @Inject(R.id.tv_viewer)
        public TextView tv_viewer;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_comment)
        public TextView tv_comment;
        @Inject(R.id.tv_zan)
        public TextView tv_zan;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.tv_time)
        public TextView tv_time;
        @Inject(R.id.zanLL)
        public LinearLayout zanLL;
        @Inject(R.id.iv_img1)
        private ImageView iv_img1;
        @Inject(R.id.iv_img2)
        private ImageView iv_img2;
        @Inject(R.id.iv_img3)
        private ImageView iv_img3;
        @Inject(R.id.iv_img4)
        private ImageView iv_img4;
        @Inject(R.id.iv_img5)
        private ImageView iv_img5;
        @Inject(R.id.iv_img6)
        private ImageView iv_img6;
        @Inject(R.id.iv_img7)
        private ImageView iv_img7;
        @Inject(R.id.iv_img8)
        private ImageView iv_img8;
        @Inject(R.id.iv_img9)
        private ImageView iv_img9;

        public DynamicHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Draws each category tag with its selected style; selection is kept in the tag objects, not
     * in the adapter.
     */
    private class TagsAdapter extends BaseAdapter<TagsHolder, HomeTagsResponse.Data> {


        public TagsAdapter(Context context, ArrayList<HomeTagsResponse.Data> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_taglist, parent, false);
        }

        @Override
        protected TagsHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new TagsHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(TagsHolder holder, int position) {
            HomeTagsResponse.Data item = getItem(position);
            holder.tv_tag.setText(item.getName());
            // The selected tag gets the theme yellow and a visible underline; the others get the
            // subtitle colour with the underline INVISIBLE, so every tag keeps the same height.
            if (item.isselected()) {
                holder.tv_tag.setTextColor(VideoListFragment.this.getResources().getColor(R.color.theme_yellow));
                holder.underline.setVisibility(View.VISIBLE);
            } else {
                holder.tv_tag.setTextColor(VideoListFragment.this.getResources().getColor(R.color.subtitle));
                holder.underline.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class TagsHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_tag)
        public TextView tv_tag;
        @Inject(R.id.underline)
        public View underline;

        public TagsHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds a list of image paths into equal-height cells for one post; mDynamic is kept only so
     * empty cells can open that post's detail screen.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {
        private DynamicListResponse.DynamicItem mDynamic;

        public PhotoAdapter(Context context, ArrayList<String> datas, DynamicListResponse.DynamicItem dynamic) {
            super(context, datas);
            this.mDynamic = dynamic;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
        }

        @Override
        protected PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(PhotoHolder holder, final int position) {
            // Uses the same row height as the nine-slot images: a third of the screen width minus
            // 20dp.
            holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext())) / 3;
            // An empty path works as a placeholder cell: the photo is hidden and tapping opens the
            // post instead of the image viewer.
            if (CommonUtil.isEmpty(getItem(position))) {
                holder.iv_photo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), VideoDetailActivity.class);
                        intent.putExtra("dynamic", mDynamic);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
                holder.iv_photo.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                        // Opens the viewer at this cell's index over the adapter's whole list,
                        // with the extra "boolean" set to true.
                        intent.putExtra("position", position);
                        intent.putExtra("list", getDatas());
                        intent.putExtra("boolean", true);
                        getContext().startActivity(intent);
                    }
                });
            }
        }


    }

    /**
     * Holds the single photo view that PhotoAdapter shows or hides.
     */
    private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
