/*
 * Shows a paged list of one user's posts fetched from "post2/list/{userid}" in a RecyclerView that
 * can flip between a single-column list and a three-column grid. Pull-to-refresh and load-more set
 * pageNo and currentMode, then call queryDynamic, whose callback replaces or extends mDynamics and
 * decides whether load-more stays enabled. The nested DynamicAdapter picks one of six layouts from
 * the grid flag and which of id and vod_id are empty, then binds author info, counters, images and
 * tap actions. Each row action (like, delete, report, set or clear recommend) sends its own
 * request and edits the shared item in mDynamics before notifying the adapter. An EventBus
 * subscription, registered in afterOnCreate and removed in onDestroy, lets other screens update
 * counts or force a refresh.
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
import android.view.View.OnClickListener;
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
import tv.veltenix.androidapp.module.found.dynamic.GoodDetailActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.pojo.IntResponse;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse.DynamicItem;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse.User;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.LargePhotoActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.view.dialog.ReportDialog;

/**
 * All list state lives in fields shared by the pull listener, the HTTP callbacks, the adapter and
 * the EventBus handler, so a change to one field's meaning has to be checked against all of those
 * readers.
 */
public class GoodListFragment extends BaseFragment{

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_dynamic)
    private RecyclerView rv_dynamic;

    /**
     * Managers and dividers are kept as fields so changeMode can swap the same instances back and
     * forth; removeItemDecoration only detaches a decoration instance that was added earlier.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private DividerItemDecoration linearDivider;
    private DividerItemDecoration gridDivider;

    private DynamicAdapter mDynamicAdapter;
    /**
     * Backing list handed to DynamicAdapter; the query, delete, like, recommend and event paths
     * all edit it and then notify the adapter.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;

    private ConfirmDialog mConfirmDialog;
    private ReportDialog mReportDialog;
    /**
     * Used as a URL path segment in queryDynamic, so the request goes to "post2/list/0?" unless
     * the constructor or the "userinfo" argument sets another value.
     */
    private String userid="0";
    public GoodListFragment()
    {

    }
    /**
     * When Android recreates a fragment it calls the no-argument constructor, so after recreation
     * only a value supplied through the "userinfo" argument survives.
     */
    @SuppressLint("ValidFragment")
    public GoodListFragment(String userid)
    {
        this.userid=userid;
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

        // Both pull directions reuse queryDynamic; only pageNo and currentMode differ, and the
        // callback reads currentMode to decide between clearing and appending.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Refresh restarts at page 0, and MODE_REFRESH makes the success callback clear
                // mDynamics before adding the new page.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page index is derived from how many rows are already held: with 30 rows
                // and pageNum 15, 30 / 15 = 2 asks for the third zero-based page, and
                // MODE_LOADMORE makes the callback append.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration comes before the first query so events posted during loading reach
        // onNotifyDynamic; onDestroy unregisters the same instance.
        EventBus.getDefault().register(this);
        initDynamicList();
        // currentMode is still MODE_QUERY at this point, so the callback dismisses this progress
        // indicator instead of finishing a pull gesture.
        showBbProgress();
        queryDynamic();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onGetArguments(Bundle bundle) {

        // Only a non-null bundle overrides userid; otherwise the constructor value or the default
        // "0" stays.
        if(bundle!=null)
        {
            userid=getArguments().getString("userinfo");
        }

    }

    /**
     * Read by getItemViewType and afterBindViewHolder, so both the layout chosen and the cell size
     * follow the current mode.
     */
    private boolean isGrid = false;

    private void initDynamicList() {
        //listview变成GridView
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Three columns matches the one-third-of-screen-width cell size set in
        // afterBindViewHolder.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        //线性分割线
        linearDivider = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL_LIST,
                getResources().getDrawable(R.drawable.shape_div));

        //网格分割线
        gridDivider = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.GRID_LIST,
                getResources().getDrawable(R.drawable.shape_div));

        // The list must exist before any query callback runs, since both callbacks read its size
        // and the success path clears or extends it.
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(getActivity(), mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
        // linearDivider is added here because the view starts in list mode; changeMode later
        // removes this same instance when switching to grid.
        rv_dynamic.addItemDecoration(linearDivider);
    }

    /**
     * Toggles between list and grid and returns to the row that was first visible before the
     * switch; getItemViewType reads isGrid, so rows bound after the flip use the matching grid or
     * list layout.
     */
    public void changeMode() {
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
     * Zero-based page index sent as "page"; set only by the pull listener before each request.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num", also used to decide whether more pages may exist: a row count that
     * is a non-zero multiple of it keeps load-more enabled.
     */
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * MODE_QUERY only describes the first load started from afterOnCreate; once a pull happens the
     * value is REFRESH or LOADMORE and never returns to QUERY.
     */
    private int currentMode = MODE_QUERY;

    // 查询列表
    private void queryDynamic() {
        // The page and page size travel as query parameters on a GET to the user-specific list
        // path.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().interfaceapi("post2/list/"+userid+"?").params(
                params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Load-more stays possible only when rows exist and fill whole pages: 30 rows with
                // pageNum 15 enables it, 32 rows means the last page came back short and disables
                // it, and 0 rows disables it.
                if ((mDynamics.size() % pageNum) == 0&&mDynamics.size()!=0){
                    pullView.setCanPullFoot(true);
                }else {
                    pullView.setCanPullFoot(false);
                }
                // 只有初次加载才会显示菊花,请求失败后停止菊花
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                // Any parse or null-field failure is caught below; the progress and pull-finishing
                // steps after the try block still run, so the UI is released after a bad response
                // as well.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DynamicListResponse>() {
                    }.getType();

                    DynamicListResponse responseResult = gson
                            .fromJson(string, type);
                    // A non-success code leaves mDynamics untouched, but the code after the try
                    // block still stops the spinner or pull and recomputes the foot state.
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<DynamicListResponse.DynamicItem> dynamics = responseResult.getData();
                        // First load and refresh replace the list; only load-more keeps the
                        // existing rows and appends.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        // An empty page adds nothing; after a refresh this leaves the list
                        // cleared.
                        if (!CommonUtil.isEmpty(dynamics)) {
                            mDynamics.addAll(dynamics);
                        }
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }

                // Initial load hides the progress indicator; refresh and load-more instead finish
                // the pull through the Handler.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Same page-fill rule as the error path, evaluated after the list has been updated
                // so the new row count decides.
                if ((mDynamics.size() % pageNum) == 0&&mDynamics.size()!=0){
                    pullView.setCanPullFoot(true);
                }else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * A Handler built with the no-argument constructor is tied to the Looper of the thread that
     * creates the fragment, so headFinish and footFinish run there rather than on whichever thread
     * delivered the HTTP callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // currentMode is read when the message is handled: MODE_REFRESH finishes the
                    // head, and any other mode, in practice load-more, finishes the foot.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    /**
     * The only sender of message 0, called from both query callbacks when the request came from a
     * pull rather than the first load.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so mDynamics and the adapter are touched from
     * the UI thread here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyGoodEntity notifyEntity) {
        DynamicListResponse.DynamicItem changed = notifyEntity.getDynamicItem();
        switch (notifyEntity.getTag()) {
            case NotifyGoodEntity.TAG_REFRESH:
                // Every row whose id equals the changed item's id receives its like and comment
                // counts; other fields of the row are left as loaded.
                for (DynamicItem item : mDynamics) {
                    if (item.getId().equals(changed.getId())) {
                        item.setLike_num(changed.getLike_num());
                        item.setComment_num(changed.getComment_num());
                    }
                }
                mDynamicAdapter.notifyDataSetChanged();
                break;
            // A newly added post is not inserted locally; instead pullView starts its head pull so
            // the list reloads from page 0.
            case NotifyGoodEntity.TAG_ADD:
                pullView.autoHead();
                break;
            default:
                break;
        }
    }


    /**
     * Row layouts are chosen per item and per mode, so one adapter serves posts, live streams and
     * replays in both list and grid form.
     */
    private class DynamicAdapter extends
            BaseAdapter<DynamicHolder, DynamicItem> {

        public DynamicAdapter(Context context, ArrayList<DynamicItem> datas) {
            super(context, datas);
        }

        /**
         * Types encode content and mode: empty id with a vod_id is a live item (2 grid, 3 list),
         * id and vod_id both present is a replay (4 grid, 5 list), anything else is an ordinary
         * post (0 grid, 1 list). Example: id "" and vod_id "v9" in list mode gives 3; grid types
         * are even and list types odd.
         */
        @Override
        public int getItemViewType(int position) {
            DynamicItem item = getItem(position);
            if (isGrid) {
                return CommonUtil.isEmpty(item.getId()) && !CommonUtil.isEmpty(item.getVod_id()) ? 2 : !CommonUtil.isEmpty(item.getVod_id()) && !CommonUtil.isEmpty(item.getId()) ? 4 : 0;
            } else {
                return CommonUtil.isEmpty(item.getId()) && !CommonUtil.isEmpty(item.getVod_id()) ? 3 : !CommonUtil.isEmpty(item.getVod_id()) && !CommonUtil.isEmpty(item.getId()) ? 5 : 1;
            }
        }

        /**
         * getItemViewType only returns 0 to 5, so every case here inflates a layout and the null
         * default is not reached for types from this adapter.
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:// grid 普通说说
                    view = LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.item_found_dynamic_grid, parent, false);
                    break;
                case 1:// list 普通说说
                    view = LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.item_found_good, parent, false);
                    break;
                case 2:// grid  直播
                    view = LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.item_detail_live_grid, parent, false);
                    break;
                case 3:// list 直播
                    view = LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.item_detail_live_list, parent, false);
                    break;
                case 4:// grid 回放
                    view = LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.item_detail_replay_grid, parent, false);
                    break;
                case 5:// list 回放
                    view = LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.item_found_replay_list, parent, false);
                    break;
                default:
                    break;
            }
            return view;
        }

        /**
         * One holder class serves all six layouts; the bind code below only touches the views that
         * the show flags and per-type image code select for that type.
         */
        @Override
        protected DynamicHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DynamicHolder(itemView);
        }

        /**
         * Binding runs in four passes: size the cell for the mode, set show flags from the view
         * type, fill the sections those flags enable, then load images and set the row tap action
         * per type.
         */
        @Override
        protected void afterBindViewHolder(DynamicHolder holder, int position) {

            final DynamicItem item = getItem(position);
            final User user = item.getUser();

            if (isGrid) {
                // Grid cells are square with side (screen width − 2) / 3, for example (1080 − 2) /
                // 3 = 359 px; list rows fill the width and wrap their content.
                holder.itemView.getLayoutParams().width = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - 2) / 3;
                holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - 2) / 3;
            } else {
                holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Flags default to false so a type not listed in the switch shows none of the optional
            // sections.
            boolean showavatar = false;
            boolean showcomment = false;
            boolean showviewer = false;
            boolean showcontent = false;
            switch (getItemViewType(position)) {
                case 0:
                    showavatar = false;
                    showcomment = true;
                    showviewer = false;
                    showcontent = false;
                    break;
                // Case 1 has no break and continues into default, which only breaks, so its flags
                // stay as set here.
                case 1:
                    showavatar = true;
                    showcomment = true;
                    showviewer = false;
                    showcontent = true;
                default:
                    break;
                // Live items in both modes show only the viewer count; replays in grid add
                // counters, and replays in list show every section.
                case 2:
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 3:
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 4:
                    showavatar = false;
                    showcomment = true;
                    showcontent = false;
                    showviewer = true;
                    break;
                case 5:
                    showavatar = true;
                    showcomment = true;
                    showcontent = true;
                    showviewer = true;
                    break;
            }

            // Posts without text hide the content view entirely rather than showing an empty line.
            if (showcontent) {
                String content = item.getContent();
                if (CommonUtil.isEmpty(content)) {
                    holder.tv_content.setVisibility(View.GONE);
                } else {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(content);
                }
            }

            if (showavatar) {
                holder.tv_nick.setText(user.getNickname());
                // Gender 1 shows the boy icon, any other value the girl icon.
                if (user.getGender() == 1) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100,
                        NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

                // created_at is in seconds and the formatter takes milliseconds, so 1,500,000,000
                // s becomes 1,500,000,000,000 ms.
                long time = item.getCreated_at() * 1000L;
                holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));

                // vip_util is compared in seconds against current ms / 1000; the badge shows only
                // when it is positive and still ahead of now, and INVISIBLE keeps the badge's
                // space so the row does not shift.
                long viptime = user.getVip_util();
                if (viptime > 0) {
                    long current = CommonUtil.getCurrentMS() / 1000;
                    if (current < viptime) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }

                // The rank is resolved from the local level table; an unknown rank hides the whole
                // level block instead of showing stale text from a recycled row.
                LevelTable levelTable = LevelTableManager.getInstance()
                        .findByRankId(user.getRank_id());
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    holder.levelRL.setVisibility(View.VISIBLE);
                    Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            }
            // Counter text comes straight from the item, so the like, event and recommend paths
            // only need to change the item and notify for the numbers and label to update.
            if (showcomment) {
                holder.tv_comment.setText(String.valueOf(item.getComment_num()));
                holder.tv_zan.setText(String.valueOf(item.getLike_num()));
                // The label depends only on whether Ishot equals "1": that item offers to cancel
                // the recommendation, any other value offers to set it.
                holder.tv_hot.setText("1".equals(item.getIshot()) ? "取消推荐" : "推荐");
                // A like tap first goes through checkZan, which asks the server whether this user
                // already liked the post before zan sends the like.
                holder.zanLL.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checkZan(item);
                    }
                });
                // Compares the author id with the logged-in user's id: own posts get a delete icon
                // that opens the confirm dialog, others get a more icon that opens the report
                // dialog.
                if (user.getId().equals(
                        App.getApp().getUserInfo().getUserid())) {
                    holder.iv_more.setImageResource(R.drawable.delete);
                    holder.iv_more.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item);
                        }
                    });
                } else {
                    holder.iv_more.setImageResource(R.drawable.more_gray);
                    holder.iv_more.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showMoreDialog(item.getId());
                        }
                    });
                }
                // The tap decides from Ishot at tap time; setHot and cancelHot write the new value
                // into the same item and notify, which flips the label on the next bind.
                holder.tv_hot.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ("1".equals(item.getIshot())) {// 取消推荐
                            cancelHot(item);
                        } else {// 设为推荐
                            setHot(item);
                        }
                    }
                });
            }
            if (showviewer) {
                holder.tv_viewer.setText(item.getView_num());
            }
            // Image content differs per type: grid posts show one thumbnail, list posts a
            // nine-slot gallery, and live and replay items the author's live banner.
            switch (getItemViewType(position)) {
                case 0:
                    // Grid cells show only the first thumbnail, resolved through
                    // NetConfig.getImageUrl; a text post loads nothing, which clears the cell.
                    Utils.showImage(getContext(), holder.iv_photo, 150, 150, CommonUtil.isEmpty(item.getImgs_thumb()) ? null : NetConfig.getImageUrl(item.getImgs_thumb().get(0)));
                    break;
                case 1:
                    // Full-size image URLs go to the large-photo screen, while the gallery cells
                    // themselves load the thumbnail list.
                    final ArrayList<String> imgs = item.getImgs();
                    // One listener serves all nine cells and maps iv_img1 to iv_img9 onto
                    // positions 0 to 8 in the full-size list; a post with no full-size list opens
                    // nothing.
                    View.OnClickListener onimageclick = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (imgs != null) {
                                Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                                switch (v.getId()) {
                                    case R.id.iv_img1:
                                        intent.putExtra("position", 0);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                    case R.id.iv_img2:
                                        intent.putExtra("position", 1);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                    case R.id.iv_img3:
                                        intent.putExtra("position", 2);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                    case R.id.iv_img4:
                                        intent.putExtra("position", 3);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                    case R.id.iv_img5:
                                        intent.putExtra("position", 4);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                    case R.id.iv_img6:
                                        intent.putExtra("position", 5);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                    case R.id.iv_img7:
                                        intent.putExtra("position", 6);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                    case R.id.iv_img8:
                                        intent.putExtra("position", 7);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                    case R.id.iv_img9:
                                        intent.putExtra("position", 8);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(
                                                intent);
                                        break;
                                }
                            }
                        }
                    };

                    // A null or empty thumbnail list counts as zero images, leaving every slot to
                    // the hiding loop below.
                    int imgsize = 0;
                    ArrayList<String> thumbs = item.getImgs_thumb();
                    if (!CommonUtil.isEmpty(thumbs)) {
                        imgsize = thumbs.size();
                    }
                    // Slot order matches the position mapping in the tap listener, so slot i opens
                    // image i.
                    ImageView[] imageViews = new ImageView[]{holder.iv_img1,
                            holder.iv_img2, holder.iv_img3,
                            holder.iv_img4, holder.iv_img5,
                            holder.iv_img6, holder.iv_img7,
                            holder.iv_img8, holder.iv_img9};
                    int i;
                    for (i = 0; i < imgsize; i++) {
                        Utils.showImage(getContext(), imageViews[i], 150, 150,
                                NetConfig.getImageUrl(thumbs.get(i)));
                        imageViews[i].setVisibility(View.VISIBLE);
                        // Each visible cell's height is one third of the screen width minus 20 dp,
                        // for example (1080 − 60) / 3 = 340 px at density 3.
                        imageViews[i]
                                .getLayoutParams().height = (CommonUtil
                                .getDisplayMetrics(getContext()).widthPixels - CommonUtil
                                .dip2px(20, getContext())) / 3;
                        imageViews[i].setOnClickListener(onimageclick);
                    }
                    // Unused slots in a partly filled row become INVISIBLE so the row keeps its
                    // shape, and slots in rows with no images become GONE. Examples: 2 images make
                    // slot 2 invisible and 3 to 8 gone; 4 images make slots 4 and 5 invisible; 3
                    // or 6 images leave no invisible slots; 0 images make slots 0 to 2 invisible.
                    for (i = imgsize; i < 9; i++) {
                        if ((imgsize < 3 && i < 3)
                                || (imgsize < 6 && imgsize > 3 && i < 6)
                                || (imgsize < 9 && imgsize > 6 && i < 9)) {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        } else {
                            imageViews[i].setVisibility(View.GONE);
                        }
                        // Clearing the listener stops a recycled, now hidden slot from opening the
                        // previous post's images.
                        imageViews[i].setOnClickListener(null);
                    }
                    break;
                // Live and replay rows all show the author's live banner, not an image from the
                // item itself.
                case 2:
                case 3:
                case 4:
                case 5:
                    Utils.showImage(getContext(), holder.iv_photo, 310, 250,
                            NetConfig.getImageUrl(user.getLive_banner()));
                    break;
            }
            // Posts and replays open the detail screen with the whole item, while live items open
            // the watch screen with the author's room number.
            switch (getItemViewType(position)) {
                case 0:
                case 1:
                case 4:
                case 5:
                    holder.itemView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), GoodDetailActivity.class);
                            intent.putExtra("dynamic", item);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2:
                case 3:
                    holder.itemView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                            intent.putExtra("roomnumber", user.getHaoma());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
            }

        }

    }

    private class DynamicHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        @Inject(R.id.iv_more)
        public ImageView iv_more;

        @Inject(R.id.iv_vip)
        public ImageView iv_vip;

        @Inject(R.id.iv_gender)
        public ImageView iv_gender;

        @Inject(R.id.iv_level)
        public ImageView iv_level;

        @Inject(R.id.iv_photo)
        public ImageView iv_photo;

        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_time)
        public TextView tv_time;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;

        @Inject(R.id.tv_content)
        public TextView tv_content;

        @Inject(R.id.iv_zan)
        public ImageView iv_zan;
        @Inject(R.id.tv_zan)
        public TextView tv_zan;
        @Inject(R.id.zanLL)
        public LinearLayout zanLL;

        @Inject(R.id.iv_comment)
        public ImageView iv_comment;
        @Inject(R.id.tv_comment)
        public TextView tv_comment;
        @Inject(R.id.tv_hot)
        public TextView tv_hot;

        @Inject(R.id.tv_viewer)
        public TextView tv_viewer;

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

        /**
         * The holder keeps no state of its own; all content is written during binding.
         */
        public DynamicHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The dialog is built and titled once, then reused; the listener is replaced on every call so
     * a confirm deletes the item from the latest tap.
     */
    private void showDeleteDialog(final DynamicItem item) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(getActivity());
            mConfirmDialog.setTitle("温馨提示");
            mConfirmDialog.setTip("确定要删除这条展示吗?");
        }
        mConfirmDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                delete(item);
            }
        });
        mConfirmDialog.show();
    }

    // 删除
    private void delete(final DynamicItem item) {
        // Deletion is a GET on the item's id; the local row is removed only after a success code,
        // and other codes show the server message.
        HttpUtils.getInstance().interfaceapi("post2/delete/" + item.getId() + "?").executeGet(
                new HttpUtils.HttpListener() {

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
                            ResponseResult responseresult = gson.fromJson(
                                    string, type);
                            if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                showToastShort("删除成功");
                                // List.remove(Object) matches through equals, and the adapter is
                                // notified afterward so the row disappears without reloading the
                                // page.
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

    /**
     * The report dialog is created once and reused; its listener ignores the id the dialog passes
     * and reports the post id captured from this call.
     */
    private void showMoreDialog(final String dynamicid) {
        if (mReportDialog == null) {
            mReportDialog = new ReportDialog(getActivity());
        }
        mReportDialog.setListener(new ReportDialog.Listener() {

            @Override
            public void onReport(String id) {
                report(dynamicid);
            }
        });
        mReportDialog.show();
    }

    /**
     * Two requests are chained: this one asks whether the current user already liked the post, and
     * only a result other than 1 goes on to zan.
     */
    private void checkZan(final DynamicItem dynamic) {

        HttpUtils.getInstance().interfaceapi("post2/isstar/" + dynamic.getId() + "?").executeGet(
                new HttpUtils.HttpListener() {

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
                            IntResponse responseresult = gson.fromJson(
                                    string, type);
                            if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                // Data 1 means already liked, so a second like request is not
                                // sent.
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

    /**
     * After a successful like, the like count is bumped by one locally instead of refetching the
     * list, so the count shown may differ from the server's until the next refresh.
     */
    private void zan(final DynamicItem dynamic) {

        HttpUtils.getInstance().interfaceapi("post2/star/" + dynamic.getId() + "?").executeGet(
                new HttpUtils.HttpListener() {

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
                            ResponseResult responseresult = gson.fromJson(
                                    string, type);
                            if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                int count = dynamic.getLike_num();
                                count++;
                                dynamic.setLike_num(count);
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

    /**
     * Sends id and hot "1" to the shared sethot endpoint; on success the item's Ishot becomes "1"
     * so the row offers to cancel on its next bind.
     */
    private void setHot(final DynamicItem dynamic) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id", dynamic.getId());
        params.add("hot", "1");
        HttpUtils.getInstance().interfaceapi("post2/sethot?").params(
                params).executeGet(new HttpUtils.HttpListener() {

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
                    ResponseResult responseresult = gson.fromJson(string,
                            type);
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

    /**
     * Same request as setHot with hot "0"; on success Ishot becomes "0" and the row label returns
     * to the set-recommend text.
     */
    private void cancelHot(final DynamicItem dynamic) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id", dynamic.getId());
        params.add("hot", "0");
        HttpUtils.getInstance().interfaceapi("post2/sethot?").params(
                params).executeGet(new HttpUtils.HttpListener() {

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
                    ResponseResult responseresult = gson.fromJson(string,
                            type);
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
     * Reporting only shows a toast on success; the list and the item are left unchanged.
     */
    private void report(final String dynamicid) {
        HttpUtils.getInstance().interfaceapi("report/post2/" + dynamicid + "?").executeGet(
                new HttpUtils.HttpListener() {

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
                            ResponseResult responseresult = gson.fromJson(
                                    string, type);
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


    private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows one post's images as cells; the post is kept so a cell without an image can still open
     * that post's detail screen.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {
        private DynamicItem mDynamic;

        public PhotoAdapter(Context context, ArrayList<String> datas, DynamicItem dynamic) {
            super(context, datas);
            this.mDynamic = dynamic;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.item_found_dynamic_photo, parent, false);
        }

        @Override
        protected PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        /**
         * Cell height uses the same one-third-width-minus-20-dp rule as the gallery cells in
         * DynamicAdapter.
         */
        @Override
        protected void afterBindViewHolder(PhotoHolder holder, final int position) {

            // 动态修改高度
            holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext())) / 3;

            // An empty entry keeps its cell but hides the image and turns the tap into opening the
            // post detail screen.
            if (CommonUtil.isEmpty(getItem(position))) {// 没有图片
                holder.iv_photo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), GoodDetailActivity.class);
                        intent.putExtra("dynamic", mDynamic);
                        getContext().startActivity(intent);
                    }
                });

            } else {
                // A filled entry loads its URL at 150 by 150 and opens the large-photo screen at
                // this position over the adapter's whole data list, with an extra "boolean" flag
                // set to true.
                Utils.showImage(getContext(), holder.iv_photo, 150, 150,
                        NetConfig.getImageUrl(getItem(position)));
                holder.iv_photo.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("list", getDatas());
                        intent.putExtra("boolean", true);
                        getContext().startActivity(intent);
                    }
                });
            }
        }

    }
}
