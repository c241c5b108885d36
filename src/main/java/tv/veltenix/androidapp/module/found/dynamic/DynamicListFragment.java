/*
 * Shows a paged list of posts for one user id, filtered by a horizontal row of category tags, and
 * lets the viewer like, delete or report posts. Startup builds the post list, shows a progress
 * indicator and loads the tags. A successful tag load selects the first tag and issues the first
 * page query. Each page request goes through queryDynamic, which applies its result according to
 * the shared fields pageNo and currentMode that its caller leaves set. EventBus notices either
 * update counters in place or reach the pull layout, and the nested adapters bind rows and open
 * detail, live-room or photo screens on click.
 */
package tv.veltenix.androidapp.module.found.dynamic;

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
import tv.veltenix.androidapp.entity.event.NotifyDynamicEntity;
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

public class DynamicListFragment extends BaseFragment {

    /**
     * Wraps the post list. Its header and footer pulls drive refresh and load-more, and
     * queryDynamic decides again after every request whether the footer pull is allowed.
     */
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_dynamic)
    private RecyclerView rv_dynamic;
    @Inject(R.id.rv_tags)
    private RecyclerView rv_tags;
    /**
     * Adapter over mDynamics. The same list object is kept for the fragment's life and changed in
     * place, so the adapter shows changes only after a notify call.
     */
    private TradeAdapter mDynamicAdapter;
    /**
     * Posts currently shown. It is cleared for refresh and tag queries, appended to for load-more,
     * and changed item by item by delete, zan and refresh notices.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;
    /**
     * Both managers and both dividers are built once so that changeMode can swap between them
     * without recreating anything.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private DividerItemDecoration linearDivider;
    private DividerItemDecoration gridDivider;
    /**
     * Read by DynamicAdapter to choose grid or list view types. Only changeMode toggles it, and it
     * starts false to match the linear layout.
     */
    private boolean isGrid = false;
    /**
     * Path segment of the list request. It stays "0" unless the constructor or the "userinfo"
     * argument sets it.
     */
    private String userid = "0";
    /**
     * Zero-based page index sent as "page". Refresh and tag changes reset it to 0, and load-more
     * derives it from the list size.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num". It is also the divisor that decides whether another page may exist.
     */
    private int pageNum = 15;
    private ReportDialog mReportDialog;
    private ConfirmDialog mConfirmDialog;

    /**
     * These modes control how a result is applied. REFRESH and QUERY replace the list and LOADMORE
     * appends to it. QUERY ends by dismissing the progress dialog, and the other two end by
     * finishing the header or footer animation.
     */
    private final static int MODE_REFRESH = 0;
    private final static int MODE_LOADMORE = 1;
    private final static int MODE_QUERY = 2;
    /**
     * Starts as QUERY because the first request comes from getTags while the startup progress is
     * showing.
     */
    private int currentMode = MODE_QUERY;
    private TagsAdapter mTagsAdapter;
    private ArrayList<HomeTagsResponse.Data> mTags;
    /**
     * Stays null until tags load. While it is non-null, its id is sent as cateid with every list
     * request.
     */
    private HomeTagsResponse.Data mSelectedTag;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_dynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Both pull callbacks set pageNo and currentMode before calling queryDynamic, because the
        // response handlers read those fields to decide how to apply the data.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // With 30 loaded items and pageNum 15, this asks for page 2, the page after pages
                // 0 and 1. A partial list such as 22 items would give 1, but queryDynamic disables
                // the footer pull in that case.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
        rv_tags.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Exactly one tag stays selected. All flags are cleared before the tapped one is
                // set, and the whole adapter is redrawn so the old underline disappears.
                for (HomeTagsResponse.Data item : mTags) {
                    item.setIsselected(false);
                }
                mTags.get(position).setIsselected(true);
                mSelectedTag = mTags.get(position);
                mTagsAdapter.notifyDataSetChanged();
                // The list scrolls to the top and restarts at page 0 in QUERY mode. The result
                // then replaces the previous category's posts and closes the progress shown here.
                rv_dynamic.scrollToPosition(0);
                pageNo = 0;
                currentMode = DynamicListFragment.MODE_QUERY;
                showBbProgress();
                queryDynamic();
            }
        });

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy. onNotifyDynamic receives notices only while the
        // fragment is registered.
        EventBus.getDefault().register(this);

        // The list must exist before initTagsList, because a successful tag load calls
        // queryDynamic, which fills mDynamics and notifies mDynamicAdapter. The progress shown
        // here is dismissed by getTags when it starts no query, or by the end of that query.
        initDynamicList();
        showBbProgress();
        initTagsList();
    }

    @Override
    public void onDestroy() {
        // Unregistering before the super call stops EventBus from delivering notices to a
        // destroyed fragment whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Public no-argument constructor, which the framework uses to re-create the fragment. userid
     * then stays "0" unless the arguments carry one.
     */
    public DynamicListFragment() {
    }

    /**
     * Sets userid on the field only, not in the arguments. An instance re-created through the
     * no-argument constructor therefore does not get this value back.
     */
    @SuppressLint("ValidFragment")
    public DynamicListFragment(String userid) {
        this.userid = userid;
    }

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle == null)
            return;
        // A non-null bundle replaces userid with the "userinfo" string. Bundle.getString returns
        // null when that key is absent.
        userid = getArguments().getString("userinfo");
    }

    /**
     * Builds the three-column grid manager and both dividers for later swapping. It then binds the
     * list to a TradeAdapter over the new mDynamics, in a linear layout with the linear divider,
     * which matches isGrid being false.
     */
    private void initDynamicList() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        linearDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div));
        gridDivider = new DividerItemDecoration(getActivity(), DividerItemDecoration.GRID_LIST, getResources().getDrawable(R.drawable.shape_div));

        mDynamics = new ArrayList<>();
        mDynamicAdapter = new TradeAdapter(getActivity(), mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
        rv_dynamic.addItemDecoration(linearDivider);
    }

    /**
     * Toggles isGrid and swaps the layout manager and divider together, so exactly one divider is
     * attached at a time. The first visible position is read before the swap and scrolled back to
     * afterwards, to keep the viewer near the same item.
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
     * Requests one page for userid with page, num and, when a tag is selected, cateid. Both
     * callbacks read currentMode when the response arrives, not when the request was sent.
     */
    private void queryDynamic() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        if (mSelectedTag != null)
            params.add("cateid", mSelectedTag.getId());
        HttpUtils.getInstance().interfaceapi("post/list/" + userid + "?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable cause) {
                // Same footer rule as after a success, applied to the list as it is, since nothing
                // was loaded.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0)
                    pullView.setCanPullFoot(true);
                else
                    pullView.setCanPullFoot(false);
                // A failure still ends the visible loading state, choosing the progress dialog or
                // the pull animation by mode.
                if (currentMode == MODE_QUERY)
                    dismissBbProgress();
                else
                    stopRefreshOrLoad();
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DynamicListResponse>() {
                    }.getType();
                    DynamicListResponse responseResult = gson.fromJson(response, type);
                    // Only a success code touches the list. Other codes and parse exceptions leave
                    // the old list as it was, but the loading state is still ended below.
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<DynamicListResponse.DynamicItem> dynamics = responseResult.getData();
                        // Refresh and query modes replace the list, while load-more keeps the
                        // existing items and appends the new page after them.
                        if (currentMode != MODE_LOADMORE)
                            mDynamics.clear();
                        // A null or empty page leaves a cleared list empty. That size of 0 then
                        // disables the footer pull.
                        if (!CommonUtil.isEmpty(dynamics))
                            mDynamics.addAll(dynamics);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // This runs whether or not parsing succeeded, so a malformed response cannot leave
                // the progress dialog or pull animation running.
                if (currentMode == MODE_QUERY)
                    dismissBbProgress();
                else
                    stopRefreshOrLoad();
                // The footer pull stays on only when the list holds a non-zero whole number of
                // pages. 15 or 30 items allow it, while 0 or 22 items do not.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0)
                    pullView.setCanPullFoot(true);
                else
                    pullView.setCanPullFoot(false);
            }

        });
    }

    /**
     * Created with no looper argument, so it handles messages on the looper of the thread that
     * built the fragment. Message 0 ends the header animation after a refresh and the footer
     * animation otherwise.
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
                default:
                    break;
            }
        }
    };

    /**
     * Posts message 0 instead of calling pullView directly. headFinish or footFinish then runs on
     * mHandler's looper, whichever thread delivered the HTTP callback.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Runs on the main thread per ThreadMode.MAIN. A refresh notice copies the like and comment
     * counts onto every loaded item with the same id. An add notice calls autoHead on the pull
     * layout, and other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEntity notifyEntity) {
        DynamicListResponse.DynamicItem changed = notifyEntity.getDynamicItem();
        switch (notifyEntity.getTag()) {
            case NotifyDynamicEntity.TAG_REFRESH:
                for (DynamicListResponse.DynamicItem item : mDynamics) {
                    if (item.getId().equals(changed.getId())) {
                        item.setLike_num(changed.getLike_num());
                        item.setComment_num(changed.getComment_num());
                    }
                }
                mDynamicAdapter.notifyDataSetChanged();
                break;
            case NotifyDynamicEntity.TAG_ADD:
                pullView.autoHead();
                break;
            default:
                break;
        }
    }

    /**
     * Binds each post as a trade row showing the like count, the content as the name, the price
     * and the first thumbnail. It has a single view type and never reads isGrid.
     */
    private class TradeAdapter extends BaseAdapter<TradeHolder, DynamicListResponse.DynamicItem> {

        public TradeAdapter(Context context, ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {

            return LayoutInflater.from(getContext()).inflate(R.layout.item_found_jiaoyi_list, parent, false);
        }

        @Override
        protected TradeHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new TradeHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(TradeHolder holder, int position) {
            final DynamicListResponse.DynamicItem item = getItem(position);

            holder.tv_num.setText(String.valueOf(item.getLike_num()));
            holder.tv_name.setText(item.getContent());
            holder.tv_price.setText(item.getPrice());
            // get(0) needs at least one thumbnail per item. The first thumbnail is requested at
            // 150 by 150.
            Utils.showImage(getContext(), holder.iv_ico, 150, 150, NetConfig.getImageUrl(item.getImgs_thumb().get(0)));
            // The listener is replaced on every bind, so a recycled row opens the item it
            // currently shows, passing that item as the "dynamic" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                    intent.putExtra("dynamic", item);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class TradeHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_ico)
        public ImageView iv_ico;
        @Inject(R.id.tv_name)
        public TextView tv_name;
        @Inject(R.id.tv_num)
        public TextView tv_num;
        @Inject(R.id.tv_price)
        public TextView tv_price;

        public TradeHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Chooses one of six layouts per post from isGrid and from which of id and vod_id are present.
     * It then shows or fills the avatar, counter, viewer and content sections according to that
     * type.
     */
    private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem> {

        public DynamicAdapter(Context context, ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        /**
         * Even types are grid layouts and odd types are list layouts. An item with an empty id and
         * a vod_id gives 2 in grid or 3 in list, and both present give 4 or 5. Anything else,
         * including an id without a vod_id, gives 0 or 1.
         */
        @Override
        public int getItemViewType(int position) {
            DynamicListResponse.DynamicItem item = getItem(position);
            int viewType = -1;
            if (isGrid) {
                if (CommonUtil.isEmpty(item.getId()) && !CommonUtil.isEmpty(item.getVod_id())) {
                    viewType = 2;
                } else if (!CommonUtil.isEmpty(item.getVod_id()) && !CommonUtil.isEmpty(item.getId())) {
                    viewType = 4;
                } else {
                    viewType = 0;
                }
            } else {
                if (CommonUtil.isEmpty(item.getId()) && !CommonUtil.isEmpty(item.getVod_id())) {
                    viewType = 3;
                } else if (!CommonUtil.isEmpty(item.getVod_id()) && !CommonUtil.isEmpty(item.getId())) {
                    viewType = 5;
                } else {
                    viewType = 1;
                }
            }
            return viewType;
        }

        /**
         * Maps each type from getItemViewType to its layout. Types 0 and 1 are post layouts, 2 and
         * 3 live layouts, and 4 and 5 replay layouts.
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_grid, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic, parent, false);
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
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_list, parent, false);
                    break;
                default:
                    ;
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


            // Grid cells are forced square at a third of the screen width, for example 360 by 360
            // px on a 1080 px wide screen, matching the three-column GridLayoutManager. List rows
            // span the width and wrap their height.
            if (isGrid) {
                holder.itemView.getLayoutParams().width = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
                holder.itemView.getLayoutParams().height = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            } else {
                holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Every flag starts false and each known type sets all four. The sections below then
            // run only for the parts that belong to that type.
            boolean showavatar = false, showcomment = false, showviewer = false, showcontent = false;
            switch (getItemViewType(position)) {
                case 0:
                    showavatar = false;
                    showcomment = true;
                    showviewer = false;
                    showcontent = false;
                    break;
                case 1:
                    showavatar = true;
                    showcomment = true;
                    showviewer = false;
                    showcontent = true;
                    break;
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
                default:
                    break;
            }
            // Empty content hides the text view, so a post with only images leaves no blank text
            // line. A recycled row also cannot keep old text.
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
                // Gender 1 gets the boy icon, and any other value gets the girl icon.
                holder.tv_nick.setText(user.getNickname());
                if (user.getGender() == 1) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
                // created_at is in seconds. Multiplying by 1000L in long arithmetic gives the
                // milliseconds that getFixedTime formats; for example, 90 s becomes 90,000 ms.
                long time = item.getCreated_at() * 1000L;
                holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
                // vip_util is a time in seconds. The badge shows only while the current time in
                // seconds is still before it, and a value of zero or below hides the badge without
                // checking the clock.
                long viptime = user.getVip_util();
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
                // A rank id with no matching level table entry hides the level block. A recycled
                // row therefore never shows another user's level image.
                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());

                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    holder.levelRL.setVisibility(View.VISIBLE);
                    Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            }

            if (showcomment) {
                holder.tv_comment.setText(String.valueOf(item.getComment_num()));
                holder.tv_zan.setText(String.valueOf(item.getLike_num()));
                // Tapping the like area sends the like request for this row's item. On success,
                // zan raises its count and redraws the list.
                holder.zanLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zan(item);
                    }
                });

                // The logged-in user's own posts get a delete icon that opens the delete
                // confirmation, and other posts get the more icon that opens the report dialog.
                // Both branches set the image and the listener, so a recycled row never keeps the
                // other state.
                if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
                    holder.iv_more.setImageResource(R.drawable.delete);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item);
                        }
                    });
                } else {
                    holder.iv_more.setImageResource(R.drawable.more_gray);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showMoreDialog(item.getId());
                        }
                    });
                }
            }

            if (showviewer) {
                holder.tv_viewer.setText(item.getView_num());
            }

            switch (getItemViewType(position)) {
                case 0:
                    // Grid posts show only their first thumbnail at 150 by 150, which needs at
                    // least one thumbnail.
                    Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(item.getImgs_thumb().get(0)));
                    break;
                case 1:
                    final ArrayList<String> imgs = item.getImgs();
                    // One listener serves all nine slots. It maps the tapped view's id to a
                    // zero-based position, so iv_img1 opens position 0 and iv_img9 opens position
                    // 8, and it always passes the full imgs list. Nothing opens when imgs is null.
                    View.OnClickListener onimageclick = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (imgs != null) {
                                Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                                switch (view.getId()) {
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
                                    default:
                                        break;
                                }
                            }
                        }
                    };
                    // Thumbnails fill the slots in order. Null or empty thumbnails count as zero
                    // images, so every slot goes through the hiding loop below.
                    ArrayList<String> thumbs = item.getImgs_thumb();
                    int imgsize = 0;
                    if (!CommonUtil.isEmpty(thumbs))
                        imgsize = thumbs.size();
                    ImageView[] imageViews = new ImageView[]{holder.iv_img1, holder.iv_img2, holder.iv_img3, holder.iv_img4,
                            holder.iv_img5, holder.iv_img6, holder.iv_img7, holder.iv_img8, holder.iv_img9};
                    int i = 0;
                    for (; i < imgsize; i++) {
                        Utils.showImage(getContext(), imageViews[i], thumbs.get(i));
                        imageViews[i].setVisibility(View.VISIBLE);
                        // Each shown slot is a third of the screen width minus 20 dp. On a 1080 px
                        // screen where 20 dp is 60 px, that is (1080 - 60) / 3 = 340 px tall.
                        imageViews[i].getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext())) / 3;
                        imageViews[i].setOnClickListener(onimageclick);
                    }
                    // unused slots in a partly filled row stay invisible to keep the grid, the rest are removed
                    for (; i < 9; i++) {
                        // For example, 2 images make index 2 INVISIBLE and indexes 3 to 8 GONE,
                        // and 4 images make indexes 4 and 5 INVISIBLE and 6 to 8 GONE. 0 images
                        // make indexes 0 to 2 INVISIBLE. 3 or 6 images fill whole rows, so every
                        // slot after them is GONE.
                        if ((imgsize < 3 && i < 3) || (imgsize < 6 && imgsize > 3 && i < 6) || (imgsize < 9 && imgsize > 6 && i < 9))
                            imageViews[i].setVisibility(View.INVISIBLE);
                        else
                            imageViews[i].setVisibility(View.GONE);
                        // Clearing the listener stops a hidden slot from a recycled row from
                        // opening the previous post's photos.
                        imageViews[i].setOnClickListener(null);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // Live and replay types show the poster's live banner, requested at 310 by
                    // 250, in place of post images.
                    Utils.showImage(getContext(), holder.iv_photo, 310, 250, NetConfig.getImageUrl(user.getLive_banner()));
                    break;
                default:
                    break;
            }
            // Live types 2 and 3 open WatchLiveActivity with user.getHaoma() as "roomnumber".
            // Every other type opens the post detail with the item as "dynamic".
            switch (getItemViewType(position)) {
                case 0:
                case 1:
                case 4:
                case 5:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                            intent.putExtra("dynamic", item);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2:
                case 3:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                            intent.putExtra("roomnumber", user.getHaoma());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    }

    private class DynamicHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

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
        @Inject(R.id.iv_photo)
        public ImageView iv_photo;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.tv_time)
        public TextView tv_time;

        @Inject(R.id.tv_content)
        public TextView tv_content;

        @Inject(R.id.iv_zan)
        public ImageView iv_zan;
        @Inject(R.id.tv_zan)
        public TextView tv_zan;
        @Inject(R.id.tv_comment)
        public TextView tv_comment;
        @Inject(R.id.iv_comment)
        public ImageView iv_comment;
        @Inject(R.id.iv_more)
        public ImageView iv_more;
        @Inject(R.id.tv_viewer)
        public TextView tv_viewer;


        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.zanLL)
        public LinearLayout zanLL;

        public DynamicHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The dialog and its texts are created once and reused. The listener is replaced on every
     * call, so confirming deletes the item from the latest tap.
     */
    private void showDeleteDialog(final DynamicListResponse.DynamicItem item) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(getActivity());
            mConfirmDialog.setTitle("温馨提示");
            mConfirmDialog.setTip("确定要删除这条交易吗?");
        }
        mConfirmDialog.setListener(new ConfirmDialog.Listener() {

            @Override
            public void onConfirm() {
                delete(item);
            }
        });

        mConfirmDialog.show();
    }

    /**
     * Deletes on the server first. Only a success code removes the item from mDynamics by equals
     * and redraws the list. Other codes show the server's message, and parse failures show a short
     * toast.
     */
    private void delete(final DynamicListResponse.DynamicItem item) {
        HttpUtils.getInstance().interfaceapi("post/delete/" + item.getId() + "?").executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable cause) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(response, type);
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

    /**
     * Reuses one report dialog and rebinds its listener each time. Choosing any reason reports the
     * post id captured by the latest call.
     */
    private void showMoreDialog(final String dynamicid) {
        if (mReportDialog == null)
            mReportDialog = new ReportDialog(getActivity());
        mReportDialog.setListener(new ReportDialog.Listener() {

            @Override
            public void onReport(String tag) {
                report(dynamicid);
            }
        });
        mReportDialog.show();
    }

    /**
     * Asks the server whether this post is already liked. A data value of 1 only shows a toast,
     * and any other value goes on to zan. Error codes show the server's message.
     */
    private void checkZan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance().interfaceapi("post/isstar/" + dynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable cause) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Type type = new TypeToken<IntResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    IntResponse responseresult = gson.fromJson(response, type);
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

    /**
     * On success the local like count rises by one, so 7 becomes 8, and the list is redrawn
     * without refetching. A later refresh notice can overwrite the count with the value it
     * carries.
     */
    private void zan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance().interfaceapi("post/star/" + dynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable cause) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(response, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        int count = dynamic.getLike_num();
                        dynamic.setLike_num(++count);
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
     * Sends the report for one post id. Success and server errors each end in a toast, and a parse
     * failure shows a short failure toast.
     */
    private void report(String dynamicid) {
        HttpUtils.getInstance().interfaceapi("report/post/" + dynamicid + "?").executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable cause) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(response, type);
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
     * The horizontal tag row is bound to the new, empty mTags before getTags fills it. The adapter
     * therefore holds the same list object that the response is added to.
     */
    private void initTagsList() {
        mTags = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(getActivity(), mTags);
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_tags.setAdapter(mTagsAdapter);
        getTags();
    }

    /**
     * With a non-empty result, the first tag is selected and the first list query starts from
     * here, so that query already carries a cateid. An empty result starts no query and closes the
     * progress.
     */
    private void getTags() {
        HttpUtils.getInstance().interfaceapi("post/cate?").executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable cause) {
                // A network failure closes the startup progress, because no list query will follow
                // to close it.
                super.onException(cause);
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HomeTagsResponse>() {
                    }.getType();
                    HomeTagsResponse responseResult = gson.fromJson(response, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // mTags is cleared in place so the adapter's reference stays valid. The
                        // first tag is marked and stored before queryDynamic, so its id goes out
                        // as cateid.
                        mTags.clear();
                        if (!CommonUtil.isEmpty(responseResult.getData())) {
                            mTags.addAll(responseResult.getData());
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);
                            queryDynamic();
                        } else {
                            dismissBbProgress();
                        }
                        // Runs after both the filled and the empty branch, so an empty response
                        // also clears any tags shown before.
                        mTagsAdapter.notifyDataSetChangedHandler();
                    } else {
                        // A non-success code starts no query, so the progress is closed here
                        // instead.
                        dismissBbProgress();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    dismissBbProgress();
                }
            }

        });
    }

    /**
     * Selected tags get the theme yellow text and a visible underline. Other tags get the subtitle
     * colour and an INVISIBLE underline that still takes its space, so tag heights stay equal.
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
            if (item.isselected()) {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.theme_yellow));
                holder.underline.setVisibility(View.VISIBLE);
            } else {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.subtitle));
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
     * Binds one post's image paths as photo cells. mDynamic is kept so that a cell with an empty
     * path can open that post's detail.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {
        private DynamicListResponse.DynamicItem mDynamic;

        public PhotoAdapter(Context context, ArrayList<String> datas, DynamicListResponse.DynamicItem dynamic) {
            super(context, datas);
            mDynamic = dynamic;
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
            // Cell height uses the same third-of-width-minus-20-dp formula as the nine slots in
            // DynamicAdapter, for example 340 px on a 1080 px screen where 20 dp is 60 px.
            holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext())) / 3;
            // An empty path hides the image, and a tap opens the post detail. A non-empty path
            // loads the image at 150 by 150, and a tap opens the large-photo screen at this
            // position with the whole list and the "boolean" extra set to true.
            if (CommonUtil.isEmpty(getItem(position))) {
                holder.iv_photo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                        intent.putExtra("dynamic", mDynamic);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
                holder.iv_photo.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {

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

    private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
