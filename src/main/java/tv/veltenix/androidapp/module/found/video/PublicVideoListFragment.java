/*
 * Shows a horizontal strip of category tags above a three-column grid of video posts, both filled
 * from the server. Startup sizes the grid cells from the screen width, builds both lists and
 * fetches the tags; a successful tag response selects the first tag and sends the first list
 * query. Tapping a tag, pulling down and pulling up all call queryDynamic, and the shared
 * currentMode tells its callback whether to replace or append the list and whether to close the
 * progress dialog or the pull header or footer. EventBus events sent on the main thread update
 * like and comment counts or start a pull-down refresh. Further helpers delete, report, like and
 * flag posts through their own requests.
 */
package tv.veltenix.androidapp.module.found.video;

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
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.event.NotifyGoodEntity;
import tv.veltenix.androidapp.module.found.dynamic.VideoDetailActivity;
import tv.veltenix.androidapp.pojo.IntResponse;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.LargePhotoActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.view.dialog.ReportDialog;

/**
 * Pages through posts of the selected tag, with pull-to-refresh and load-more driven by a shared
 * mode, page number and page size.
 */
public class PublicVideoListFragment extends BaseFragment {
    /**
     * Request modes kept in currentMode. REFRESH and LOADMORE come from pulling and are closed
     * through the handler. QUERY comes from startup or a tag tap and is closed by dismissing the
     * progress dialog.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_tags)
    private RecyclerView rv_tags;
    @Inject(R.id.rv_dynamic)
    private RecyclerView rv_dynamic;

    /**
     * These three defaults only last until afterOnCreate recomputes them from the screen width.
     */
    private int itemW = 300;   //自定义item宽度
    private int imgW = 250;   //自定义图片宽度
    private int spaceW = 10;   //自定义间距

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_minedynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Both pull callbacks set pageNo and currentMode before queryDynamic, because its response
        // handler reads currentMode to decide how to merge the results.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh always restarts from page 0, and its response replaces the whole list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The footer is only enabled when the list size is an exact multiple of pageNum,
                // so this division gives the next page with no remainder. For example, 28 loaded
                // items / 14 gives page 2, which is the third page when counting from 0.
                pageNo = mDynamics.size()/pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });

        rv_tags.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Keeps at most one tag selected: every tag is cleared before the tapped one is
                // marked, and the whole strip is redrawn so the old highlight goes away.
                for (HomeTagsResponse.Data item : mTags) {
                    item.setIsselected(false);
                }
                mTags.get(position).setIsselected(true);
                mSelectedTag = mTags.get(position);
                mTagsAdapter.notifyDataSetChanged();

                //切换租后要回到顶部
                rv_dynamic.scrollToPosition(0);
                // A tag change is a fresh query, so the page resets to 0 and the result replaces
                // the list. MODE_QUERY makes the response close the progress dialog shown here,
                // not a pull indicator.
                pageNo = 0;
                currentMode = MODE_QUERY;
                showBbProgress();
                queryDynamic();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Subscribes onNotifyDynamic. It is matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Each grid cell takes a third of the screen width, the image takes 90% of the cell, and
        // half the leftover becomes the margin. For example, on a 1080 px screen: itemW 360, imgW
        // 324, spaceW (360-324)/2 = 18.
        itemW = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;

        imgW = (int) (itemW * 0.9f);   //自定义图片宽度
        spaceW = (itemW - imgW) / 2;   //自定义间距

        // The post list must exist before the tags are fetched, because the tag response calls
        // queryDynamic, whose callback writes into mDynamics and its adapter.
        initDynamicList();
        // The initial currentMode is MODE_QUERY, so this progress is dismissed by the first list
        // response. getTags also dismisses it when it starts no query.
        showBbProgress();
        initTagsList();
    }


    /**
     * Tag list shared by the strip adapter and the click handler. mSelectedTag holds the tag whose
     * id is sent as cateid.
     */
    private ArrayList<HomeTagsResponse.Data> mTags;
    private TagsAdapter mTagsAdapter;
    private HomeTagsResponse.Data mSelectedTag;

    /**
     * The strip scrolls horizontally, and its adapter wraps mTags directly, so changes to mTags
     * show after a notify.
     */
    private void initTagsList(){
        mTags = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(getActivity(), mTags);
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_tags.setAdapter(mTagsAdapter);
        getTags();
    }

    /**
     * Loads the tag categories. Every outcome that starts no list query closes the startup
     * progress dialog itself, so the dialog never stays open.
     */
    private void getTags(){
        HttpUtils.getInstance()
                .interfaceapi("post/cate?")
                .executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try{
                    Gson gson = new Gson();
                    Type type = new TypeToken<HomeTagsResponse>() {}.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    // On "200", the first tag is preselected and the first list query is sent for
                    // that tag. If the tag list is empty, no list query is made and the progress closes.
                    if(responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                        // The old tags are cleared before the new data is added, so a repeated
                        // fetch does not duplicate tags.
                        mTags.clear();
                        if(!CommonUtil.isEmpty(responseResult.getData())){
                            mTags.addAll(responseResult.getData());
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);
                            queryDynamic();
                        }else{
                            dismissBbProgress();
                        }
                        // Runs in both the filled and the empty branch, so an empty response also
                        // clears any tags still shown in the strip.
                        mTagsAdapter.notifyDataSetChangedHandler();
                    }else{
                        dismissBbProgress();
                    }
                }catch (Exception e){
                    LogDebug.e(e);
                    dismissBbProgress();
                }
            }
        });
    }


    @Override
    public void onDestroy() {

        // Unregisters before the parent teardown, so no event reaches this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Backing list of the grid. It is replaced on refresh or query, appended on load-more, and
     * edited in place by event and action callbacks.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;
    private DynamicAdapter mDynamicAdapter;
    private GridLayoutManager gridLayoutManager;

    private void initDynamicList() {
        // Three columns, matching the itemW = width/3 sizing in afterOnCreate.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(getActivity(), mDynamics);
        rv_dynamic.setLayoutManager(gridLayoutManager);
        rv_dynamic.setAdapter(mDynamicAdapter);

    }

    /**
     * userid goes into the list URL path and pageNum is the page size. currentMode starts as
     * MODE_QUERY, so the first list response closes the startup progress dialog.
     */
    private String userid = "0";
    private int pageNo = 0;
    private int pageNum = 14;
    private int currentMode = MODE_QUERY;

    /**
     * Sends one page request using the current pageNo, pageNum and selected tag. cateid is only
     * added when a tag is selected; otherwise the request carries no category.
     */
    private void queryDynamic() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page",String.valueOf(pageNo));
        params.add("num",String.valueOf(pageNum));
        params.add("datatype","1");
        if(mSelectedTag!=null)params.add("cateid",mSelectedTag.getId());

        HttpUtils.getInstance()
                .interfaceapi("post3/list/"+userid+"?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                //不足一页没有加载更多
                if(mDynamics.size() % pageNum == 0 && mDynamics.size()!=0){
                    pullView.setCanPullFoot(true);
                }else{
                    pullView.setCanPullFoot(false);
                }

                // Even on a network failure, the indicator that belongs to the mode is closed, so
                // neither the progress dialog nor the pull header or footer stays open.
                if(currentMode==MODE_QUERY)
                    dismissBbProgress();
                else
                    stopRefreshOrLoad();
            }

            @Override
            public void onHttpSuccess(String string) {
                try{
                    Gson gson = new Gson();
                    Type type = new TypeToken<DynamicListResponse>() {}.getType();
                    DynamicListResponse responseResult = gson.fromJson(string, type);
                    // A non-success api_code leaves the list unchanged, but the indicator and
                    // footer handling below still runs.
                    if(responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                        ArrayList<DynamicListResponse.DynamicItem> dynamics = responseResult.getData();
                        // Only load-more keeps the existing items. Refresh and query clear them
                        // first, so an empty successful page for a new tag shows an empty grid.
                        if(currentMode!=MODE_LOADMORE){
                            mDynamics.clear();
                        }
                        if(!CommonUtil.isEmpty(dynamics)) {
                            mDynamics.addAll(dynamics);
                        }
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    }
                }catch (Exception e){
                    // A parse failure is only logged. Execution continues below, so the indicator
                    // still closes.
                    LogDebug.e(e);
                }
                if(currentMode==MODE_QUERY)
                    dismissBbProgress();
                else
                    stopRefreshOrLoad();

                //不足一页没有加载更多
                if(mDynamics.size() % pageNum == 0 && mDynamics.size()!=0){
                    pullView.setCanPullFoot(true);
                }else{
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Finishing the pull header or footer is sent as message 0 to mHandler instead of being called
     * directly.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Created with no Looper argument while the fragment is built, so it uses the creating
     * thread's looper. handleMessage reads currentMode when the message is handled, not when it
     * was sent.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Pull-down refresh closes the header. Any other mode that reaches here, which
                    // is load-more in queryDynamic, closes the footer.
                    if(currentMode==MODE_REFRESH)
                        pullView.headFinish();
                    else
                        pullView.footFinish();
                    break;
            }
        }
    };

    /**
     * Runs on the main thread, so it can change mDynamics and notify the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyGoodEntity notifyEntity) {
        DynamicListResponse.DynamicItem changed = notifyEntity.getDynamicItem();
        switch (notifyEntity.getTag()){
            case NotifyGoodEntity.TAG_REFRESH:
                // Copies the new like and comment counts onto every loaded item whose id matches
                // the changed item. If the post is not loaded, nothing changes, but the grid is
                // still redrawn.
                for (DynamicListResponse.DynamicItem item : mDynamics) {
                    if(item.getId().equals(changed.getId())) {
                        item.setLike_num(changed.getLike_num());
                        item.setComment_num(changed.getComment_num());
                    }
                }
                mDynamicAdapter.notifyDataSetChanged();
                break;
            case NotifyGoodEntity.TAG_ADD:
                pullView.autoHead();   //模拟下拉刷新
                break;
        }
    }

    private ConfirmDialog mConfirmDialog;

    /**
     * The dialog is built once and reused, but its listener is replaced on each call, so
     * confirming always deletes the item passed most recently.
     */
    private void showDeleteDialog(final DynamicListResponse.DynamicItem item) {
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

    /**
     * 删除展示
     */
    private void delete(final DynamicListResponse.DynamicItem item) {
        // On success, the item is removed from the loaded list locally and the grid is redrawn,
        // without reloading the page. If the request fails, the list is left unchanged.
        HttpUtils.getInstance()
                .interfaceapi("post3/delete/"+item.getId()+"?")
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try{
                            Type type = new TypeToken<ResponseResult>(){}.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if(responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                                showToastShort("删除成功");
                                mDynamics.remove(item);
                                mDynamicAdapter.notifyDataSetChangedHandler();
                            }else{
                                showToastShort(responseresult.getApi_msg());
                            }

                        }catch (Exception e){
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    private ReportDialog mReportDialog;

    /**
     * The id that ReportDialog passes to onReport is ignored. The report is sent for the dynamicid
     * captured when this dialog was opened.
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
     * First asks the server whether the post is already liked. A data value of 1 only shows a
     * toast; any other value goes on to zan, so a like request is sent only after this check.
     */
    private void checkZan(final DynamicListResponse.DynamicItem dynamic){
        HttpUtils.getInstance()
                .interfaceapi("post3/isstar/"+dynamic.getId()+"?")
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try{
                            Type type = new TypeToken<IntResponse>(){}.getType();
                            Gson gson = new Gson();
                            IntResponse responseresult = gson.fromJson(string, type);
                            if(responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                                if (responseresult.getData()== 1)
                                    showToastShort("您已经赞过这条说说");
                                else
                                    zan(dynamic);
                            }else{
                                showToastShort(responseresult.getApi_msg());
                            }

                        }catch (Exception e){
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    /**
     * After a successful like, the local like_num is raised by one and the grid redrawn instead of
     * being fetched again. For example, 5 becomes 6.
     */
    private void zan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance()
                .interfaceapi("post3/star/"+dynamic.getId()+"?")
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try{
                            Type type = new TypeToken<ResponseResult>(){}.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if(responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                                int count = dynamic.getLike_num();
                                count++;
                                dynamic.setLike_num(count);
                                mDynamicAdapter.notifyDataSetChangedHandler();
                                showToastShort("点赞成功");
                            }else{
                                showToastShort(responseresult.getApi_msg());
                            }

                        }catch (Exception e){
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    /**
     * setHot and cancelHot call the same endpoint, with hot = "1" and hot = "0" respectively. Each
     * sets the local ishot flag to the same value only after the server reports success.
     */
    private void setHot(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id",dynamic.getId());
        params.add("hot","1");
        HttpUtils.getInstance()
                .interfaceapi("post2/sethot?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try{
                            Type type = new TypeToken<ResponseResult>(){}.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if(responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                                dynamic.setIshot("1");
                                mDynamicAdapter.notifyDataSetChangedHandler();
                            }else{
                                showToastShort(responseresult.getApi_msg());
                            }

                        }catch (Exception e){
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    private void cancelHot(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id",dynamic.getId());
        params.add("hot","0");
        HttpUtils.getInstance()
                .interfaceapi("post2/sethot?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try{
                            Type type = new TypeToken<ResponseResult>(){}.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if(responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                                dynamic.setIshot("0");
                                mDynamicAdapter.notifyDataSetChangedHandler();
                            }else{
                                showToastShort(responseresult.getApi_msg());
                            }

                        }catch (Exception e){
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }



    /**
     * Sends the report as a GET with the post id in the path. The user only sees a toast; no list
     * state changes.
     */
    private void report(String dynamicid) {
        HttpUtils.getInstance()
                .interfaceapi("report/post3/"+dynamicid+"?")
                .executeGet(new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try{
                            Type type = new TypeToken<ResponseResult>(){}.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if(responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                                showToastShort("举报成功");
                            }else{
                                showToastShort(responseresult.getApi_msg());
                            }

                        }catch (Exception e){
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    /**
     * Binds each post into a fixed-size grid cell and opens the video detail screen when it is
     * tapped.
     */
    private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem> {
        public DynamicAdapter(Context context, ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_found_video, parent, false);

        }

        @Override
        protected DynamicHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DynamicHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(DynamicHolder holder, int position) {
            final DynamicListResponse.DynamicItem item = getItem(position);
            DynamicListResponse.User user = item.getUser();

            // Overrides the cell and image sizes from the layout with the values computed in
            // afterOnCreate. The square image and the time's bottom margin use the same spaceW, so
            // the gap above the image equals the gap below the time.
            holder.itemView.getLayoutParams().width = itemW; //自定义item宽度
            RelativeLayout.LayoutParams lpimg = (RelativeLayout.LayoutParams) holder.iv_photo.getLayoutParams();
            lpimg.width = imgW;   //自定义图片宽度
            lpimg.height = imgW;
            lpimg.topMargin = spaceW;   //自定义间距
            RelativeLayout.LayoutParams lptime = (RelativeLayout.LayoutParams) holder.tv_time.getLayoutParams();
            lptime.bottomMargin=spaceW;

            String content = item.getContent();
            // Content is hidden with GONE when empty, so its space collapses instead of leaving a
            // blank line.
            if(CommonUtil.isEmpty(content)){
                holder.tv_content.setVisibility(View.GONE);
            }else{
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(content);
            }
            // created_at is multiplied by 1000 before formatting, which treats it as seconds. For
            // example, 1,500 becomes 1,500,000 ms. The long literal keeps the product from
            // overflowing an int.
            long time = item.getCreated_at() * 1000L;
            holder.tv_time.setText(CommonUtil.getFixedTime(time,"yyyy-MM-dd"));

            // The thumbnail is the post author's live_banner image rather than a field of the post
            // itself, so this line assumes getUser() is non-null.
            Utils.showImage(getContext(), holder.iv_photo, 310, 250, NetConfig.getImageUrl(user.getLive_banner()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),VideoDetailActivity.class);
                    // The whole post object goes into the "dynamic" extra, so the detail screen
                    // receives the item as it was bound, including any counts changed locally.
                    intent.putExtra("dynamic", item);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Views injected by id from the item layout. afterBindViewHolder sets only tv_time, tv_content
     * and iv_photo, and the rest keep whatever the layout defines.
     */
    private class DynamicHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.line_v)
        public View line_v;
        @Inject(R.id.line_h)
        public View line_h;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_time)
        public TextView tv_time;
        @Inject(R.id.iv_more)
        public ImageView iv_more;
        @Inject(R.id.tv_content)
        public TextView tv_content;
        @Inject(R.id.tv_hot)
        public TextView tv_hot;
        @Inject(R.id.iv_photo)
        public ImageView iv_photo;
        @Inject(R.id.tv_zan)
        public TextView tv_zan;
        @Inject(R.id.zanLL)
        public LinearLayout zanLL;
        @Inject(R.id.iv_zan)
        public ImageView iv_zan;
        @Inject(R.id.iv_comment)
        public ImageView iv_comment;
        @Inject(R.id.tv_comment)
        public TextView tv_comment;
        @Inject(R.id.tv_viewer)
        public TextView tv_viewer;
        public DynamicHolder(View itemView) {
            super(itemView);
        }
    }

    //给图片用的
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {
        /**
         * Post that owns these image paths, used to open the detail screen when an empty cell is
         * tapped.
         */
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
            // Cell height is a third of the screen width minus 20 dp. For example, at 1080 px and
            // 3 px per dp: (1080 - 60) / 3 = 340 px.
            int w = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext()))/3;
            holder.itemView.getLayoutParams().height = w;

            // An empty path keeps the cell's space but hides its image, and tapping it opens the
            // owning post. A filled cell loads the image, and tapping it opens the large-photo
            // screen at this index with the whole path list.
            if(CommonUtil.isEmpty(getItem(position))){
                holder.iv_photo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(),VideoDetailActivity.class);
                        intent.putExtra("dynamic",mDynamic);
                        getContext().startActivity(intent);
                    }
                });
            }else {
                Utils.showImage(getContext(),holder.iv_photo,150,150, NetConfig.getImageUrl(getItem(position)));
                holder.iv_photo.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(),LargePhotoActivity.class);
                        intent.putExtra("position",position);
                        intent.putExtra("list",getDatas());
                        intent.putExtra("boolean", true);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Holds the single photo view. It is filled by injection, since the constructor only passes
     * the view to its parent.
     */
    private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_photo)private ImageView iv_photo;
        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Draws each tag with the theme colour and a visible underline when selected, and the subtitle
     * colour otherwise. Selection state lives on the data items, set by the click handler.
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
        protected void afterBindViewHolder(TagsHolder holder, final int position) {
            HomeTagsResponse.Data item = getItem(position);
            holder.tv_tag.setText(item.getName());
            if(item.isselected()){
                holder.tv_tag.setTextColor(PublicVideoListFragment.this.getResources().getColor(R.color.theme_yellow));
                holder.underline.setVisibility(View.VISIBLE);
            }else{
                holder.tv_tag.setTextColor(PublicVideoListFragment.this.getResources().getColor(R.color.subtitle));
                // The underline is made INVISIBLE rather than GONE, so it keeps its space and tags
                // do not change height when selection moves.
                holder.underline.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Text and underline views for one tag, injected by id, with no setup in the constructor.
     */
    private class TagsHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_tag)public TextView tv_tag;
        @Inject(R.id.underline)public View underline;

        public TagsHolder(View itemView) {
            super(itemView);
        }
    }


}
