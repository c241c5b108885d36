/*
 * Shows one post in detail: the author header, either a video tile or an image banner with text
 * and price, a strip of up to three liker avatars and a paged comment list, with liking,
 * commenting, deleting own comments and sharing. The intent supplies either the full item or only
 * its id, and afterOnCreate builds both lists before calling showDynamicInfo, which either fetches
 * the item by id and re-enters itself, or renders it and starts the comment, like-status and liker
 * requests. The HTTP callbacks share mDynamic, mComments, mLikers, isLike, pageNo and currentMode,
 * and pass view work to mHandler as message codes 0 to 4. A floating panel, ijkRL, starts hidden
 * and can be dragged up and left within its parent.
 */
package tv.veltenix.androidapp.module.found.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.banner.ConvenientBanner;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.base.adapter.BaseBannerAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.event.NotifyDynamicEntity;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.pojo.IntResponse;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.dynamic.CommentListResponse;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse;
import tv.veltenix.androidapp.pojo.dynamic.LikeListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.LargePhotoActivity;
import tv.veltenix.androidapp.view.activity.VideoPlayActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.view.dialog.ShareOptionDialog;

public class DynamicDetailActivity extends BaseActivity {

    /**
     * Each annotated field names the layout view id it is bound to; the ids come from
     * activity_dynamicdetail.
     */
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_share)
    private ImageView iv_share;

    @Inject(R.id.cb_pic)
    private ConvenientBanner cb_pic;

    @Inject(R.id.videoRL)
    private RelativeLayout videoRL;
    @Inject(R.id.iv_photo)
    private ImageView iv_photo;
    @Inject(R.id.tv_viewer)
    private TextView tv_viewer;

    @Inject(R.id.tv_price)
    private TextView tv_price;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.iv_vip)
    private ImageView iv_vip;
    @Inject(R.id.tv_time)
    private TextView tv_time;

    @Inject(R.id.tv_likenum)
    private TextView tv_likenum;
    @Inject(R.id.iv_like)
    private ImageView iv_like;
    @Inject(R.id.et_comment)
    private TextView et_comment;
    @Inject(R.id.tv_publish)
    private TextView tv_publish;

    @Inject(R.id.iv_myavatar)
    private XfermodeImageView iv_myavatar;
    @Inject(R.id.rv_liker)
    private RecyclerView rv_liker;
    @Inject(R.id.rv_comments)
    private RecyclerView rv_comments;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.scrollview)
    private NestedScrollView scrollview;

    @Inject(R.id.detailLL)
    private LinearLayout detailLL;

    @Inject(R.id.ijkRL)
    private RelativeLayout ijkRL;
    @Inject(R.id.iv_closeijk)
    private ImageView iv_closeijk;

    private float downX =0; //触屏时X,Y坐标
    private float downY =0;
    /**
     * Running translation of ijkRL in whole pixels. The move handler keeps it between maxTrans and
     * 0, so the panel can only be dragged up or left of its laid-out position and never past the
     * parent's top-left corner.
     */
    private int transX = 0;
    private int transY = 0;

    /**
     * Negative of the panel's left and top offsets inside its parent, taken again at every touch
     * down. A panel laid out at left 300 gives -300, the furthest leftward translation allowed.
     */
    private float maxTransX = 0;
    private float maxTransY = 0;

    /**
     * Both fields are filled from the same "dynamic" extra. A serialized item lands in mDynamic,
     * and a plain string id lands in mDynamicId. showDynamicInfo picks its path by which one is
     * set.
     */
    private DynamicListResponse.DynamicItem mDynamic;
    private String mDynamicId;

    private LikerAdapter mLikerAdapter;
    private ArrayList<LikeListResponse.LikeItem> mLikers;

    private CommentAdapter mCommentAdapter;
    private ArrayList<CommentListResponse.CommentItem> mComments;

    private ShareOptionDialog mShareDialog;

    /**
     * Zero-based comment page index and page size. Load-more derives the index from the list
     * length, so 30 loaded comments request page 2.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    /**
     * MODE_QUERY is the first load and ends by dismissing the progress dialog. MODE_REFRESH and
     * MODE_LOADMORE end by finishing the pull header or footer. Only MODE_LOADMORE appends to
     * mComments; the other two replace it.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    private int currentMode = MODE_QUERY;
    /**
     * Whether the current user likes the post. checkZan sets it from the server, and zan and
     * cancelZan flip it after a successful change. A tap on iv_like sends unlike when true and
     * like when false.
     */
    private boolean isLike = false;

    /**
     * Built once on first use and then reused; only its confirm listener is replaced on each show.
     */
    private ConfirmDialog mDeleteCommentDialog;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_dynamicdetail);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Every click listener set here is the activity itself, so the ids are dispatched in
        // onClick.
        iv_back.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        detailLL.setOnClickListener(this);
        videoRL.setOnClickListener(this);
        iv_closeijk.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        // A head pull reloads the first comment page, the like status and the liker strip. A foot
        // pull only fetches the next comment page.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Resetting to page 0 in MODE_REFRESH makes the comment response replace the list
                // instead of appending to it.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getComments();
                checkZan();
                getLikeList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Integer division gives the next page only when the list holds whole pages.
                // getComments enables the footer only in that case, so 45 comments ask for page 3
                // and are never mixed with a partial page.
                pageNo = mComments.size()/pageNum;
                currentMode = MODE_LOADMORE;
                getComments();
            }
        });

        // Dragging moves the floating panel by changing its translation. Its layout position stays
        // the same, which is why the bounds are measured from getLeft and getTop.
        ijkRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent .ACTION_DOWN:
                        // The finger position is in the panel's own coordinates. Each move
                        // measures its offset from this point.
                        downX = event.getX();
                        downY = event.getY();
                        // The bounds reach the parent's top-left corner from the laid-out position.
                        maxTransX = -v.getLeft();
                        maxTransY = -v.getTop();
                        break;
                    case MotionEvent .ACTION_MOVE:
                        // Offset of the finger from the down point on each axis. It is added to
                        // the running translation on every move event.
                        float movex = event.getX()-downX;
                        float movey = event.getY()-downY;
                        // The compound assignment narrows the float sum back to int, so any
                        // fraction of a pixel is dropped on each move.
                        transY += movey;
                        transX += movex;
                        // Clamp to the allowed range. With maxTransY -500, a running value of -620
                        // becomes -500, and a positive value becomes 0.
                        if (transY < maxTransY){
                            transY = (int)maxTransY;
                        }else if (transY > 0){
                            transY = 0;
                        }
                        ijkRL.setTranslationY(transY);
                        if (transX < maxTransX){
                            transX = (int)maxTransX;
                        }else if (transX > 0){
                            transX = 0;
                        }
                        ijkRL.setTranslationX(transX);

                        break;
                    default:
                        break;
                }

                // Returning true consumes every event in the gesture, so the move events keep
                // coming to this listener.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes the clicks registered in onSetListener. Ids not listed are ignored.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
            case R.id.videoRL:
                //直接播放视频
                Intent intent = new Intent(this, VideoPlayActivity.class);
                // The post's vod id is passed to the player under the "videopath" key.
                intent.putExtra("videopath", mDynamic.getVod_id());
                startActivity(intent);
                break;

            case R.id.detailLL:
                toUserDetailActivity();
                break;
            case R.id.iv_like:

                // The request sent depends on the last known like state. isLike changes only after
                // the server confirms.
                if(isLike){
                    cancelZan();
                }else{
                    zan();
                }
                break;
            case R.id.tv_publish:
                addComment();
                break;
            case R.id.iv_closeijk:
                // Hides the floating panel; its translation is kept in transX and transY.
                ijkRL.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Holder for one banner page. Its image view is bound by id.
     */
    private class BannerHolder extends android.support.v7.widget.RecyclerView.ViewHolder{
        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public BannerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Feeds the top banner, one page per image path. Each path is turned into a full URL with
     * NetConfig.getImageUrl.
     */
    private class BannerAdapter extends BaseBannerAdapter<BannerHolder, String>{

        public BannerAdapter(Context context, ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamicdetail_photo, parent, false);
        }

        @Override
        public BannerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BannerHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BannerHolder holder, final int position) {
            // Loads the page image. Tapping it opens the full-size viewer at that position.
            Utils.showImage(getContext(), holder.iv_photo, NetConfig.getImageUrl(getItem(position)));
            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                    // The viewer gets the tapped index, the whole path list and a boolean flag set
                    // to true.
                    intent.putExtra("position", position);
                    intent.putExtra("list", getDatas());
                    intent.putExtra("boolean", true);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens the author's profile, passing the author's user id under the "userinfo" key.
     */
    private void toUserDetailActivity(){
        Intent intent = new Intent(this, UserInfoDetailActivity.class);
        intent.putExtra("userinfo", mDynamic.getUser().getId());
        startActivity(intent);
    }

    /**
     * Each read sits in its own try. A failed cast on the serializable read then leaves mDynamic
     * null without stopping the string read.
     */
    @Override
    protected void onGetIntent(Intent intent) {
        try {
            mDynamic = (DynamicListResponse.DynamicItem) intent.getSerializableExtra("dynamic");
        } catch (Exception e) {
        }
        try {
            mDynamicId = intent.getStringExtra("dynamic");
        } catch (Exception e) {
        }
    }

    /**
     * The liker and comment lists must exist before showDynamicInfo runs, because it starts
     * requests whose callbacks fill mLikers and mComments and notify their adapters.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedAutoFooter(false);
        pullView.setDelayDist(100);
        initLikerList();
        initCommentList();
        showDynamicInfo();
        // The floating panel starts hidden and stays hidden until something shows it.
        ijkRL.setVisibility(View.GONE);
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Views of one comment row: the author header fields and the comment text, each bound by id.
     */
    private class CommentHolder extends android.support.v7.widget.RecyclerView.ViewHolder{

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.tv_time)
        public TextView tv_time;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.tv_comment)
        public TextView tv_comment;

        public CommentHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Renders comment rows from the activity's shared mComments list.
     */
    private class CommentAdapter extends BaseAdapter<CommentHolder, CommentListResponse.CommentItem>{

        public CommentAdapter(Context context, ArrayList<CommentListResponse.CommentItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_comment, parent, false);
        }

        @Override
        protected CommentHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CommentHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CommentHolder holder, int position) {
            // Fills one row from the comment and its author, the same way showDynamicInfo fills
            // the post header.
            final CommentListResponse.CommentItem item = getItem(position);
            final CommentListResponse.User user = item.getUser();

            holder.tv_nick.setText(user.getNickname());
            // Only gender 1 gets the boy icon. Every other value, including 0, gets the girl icon.
            if(user.getGender()== 1){
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            }else{
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            Utils.showImage(getContext(), holder.iv_avatar, 100,100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // created_at is in seconds and is scaled to milliseconds for formatting. A value of 60
            // becomes 60000 ms.
            long time = item.getCreated_at()*1000L;
            holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
            // vip_util is an expiry in seconds. The badge shows only when it is positive and still
            // later than the current time in seconds; zero or a passed expiry hides it.
            long viptime = user.getVip_util();
            if(viptime>0){
                long current = CommonUtil.getCurrentMS()/1000;
                if(current<viptime){
                    holder.iv_vip.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // Rank ids come from the local level table. An id with no row hides the whole level
            // block for this row.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if(levelTable==null){
                holder.levelRL.setVisibility(View.INVISIBLE);
            }else{
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            holder.tv_comment.setText(String.valueOf(item.getContent()));

            // Only comments whose author id equals the logged-in user's id offer the delete
            // dialog. Returning false leaves the long click unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(App.getApp().getUserInfo().getUserid().equals(user.getId())){
                        showDeleteCommentDialog(item);
                    }
                    return false;
                }
            });

        }
    }

    /**
     * The adapter wraps mComments itself. Callers change that list in place and then call
     * notifyDataSetChangedHandler, so the list must never be reassigned.
     */
    private void initCommentList(){
        mComments = new ArrayList<>();
        mCommentAdapter = new CommentAdapter(this, mComments);
        rv_comments.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_comments.setAdapter(mCommentAdapter);
        rv_comments.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
    }

    /**
     * Fetches page pageNo of pageNum comments. currentMode decides whether the result replaces or
     * extends the list and which loading indicator is ended.
     */
    private void getComments(){

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        HttpUtils.getInstance().interfaceapi("comment/list/post/"+mDynamic.getId()+"?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        // Even on failure the footer state is recomputed: load-more is allowed
                        // only when the list holds a nonzero multiple of pageNum. For example, 15
                        // comments enable it, and 17 or 0 disable it.
                        if(mComments.size()%pageNum==0 && mComments.size()!=0){
                            pullView.setCanPullFoot(true);
                        }else{
                            pullView.setCanPullFoot(false);
                        }
                        // The first load closes the progress dialog. A pull closes its header or
                        // footer through mHandler.
                        if(currentMode==MODE_QUERY){
                            dismissBbProgress();
                        }else{
                            stopRefreshOrLoad();
                        }
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try{
                            Gson gson = new Gson();
                            Type type = new TypeToken<CommentListResponse>(){}.getType();
                            CommentListResponse responseResult = gson.fromJson(string, type);
                            // Only a success code changes the list. A failed parse or another code
                            // leaves it as it was, but the indicator below is still ended.
                            if(responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                                ArrayList<CommentListResponse.CommentItem> comments = responseResult.getData();

                                // Refresh and first query drop the old rows. Load-more appends
                                // page pageNo after them.
                                if(currentMode!=MODE_LOADMORE){
                                    mComments.clear();
                                }
                                if(!CommonUtil.isEmpty(comments)){
                                    mComments.addAll(comments);
                                }
                                mCommentAdapter.notifyDataSetChangedHandler();
                            }
                        }catch (Exception e){
                            LogDebug.e(e);
                        }
                        if(currentMode==MODE_QUERY){
                            dismissBbProgress();
                        }else{
                            stopRefreshOrLoad();
                        }
                        // A full last page, such as 30 comments, leaves load-more on. A short
                        // page, such as 22, means the end was reached.
                        if(mComments.size()%pageNum==0 && mComments.size()!=0){
                            pullView.setCanPullFoot(true);
                        }else{
                            pullView.setCanPullFoot(false);
                        }
                    }
                });
    }

    /**
     * Message 2; the handler reads currentMode only when it handles the message.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Opens the share sheet for this post.
     */
    private void showShareDialog(){
        if(mShareDialog==null){
            mShareDialog = new ShareOptionDialog(this);
            // The share content is fixed when the dialog is first built. It uses the first
            // thumbnail (none when the post has none), the text and a link built from the post id.
            if (!CommonUtil.isEmpty(mDynamic.getImgs_thumb())) {
                UMImage image = new UMImage(this, NetConfig.getImageUrl(mDynamic.getImgs_thumb().get(0)));
                mShareDialog.setImage(image);
            }
            mShareDialog.setText(mDynamic.getContent());
            mShareDialog.setTitle("恋狗网交易信息");
            mShareDialog.setTarget(NetConfig.HOST+"iumobile/h5/photo.php?id="+mDynamic.getId());
        }
        mShareDialog.show();
    }

    /**
     * Holder for one liker avatar.
     */
    private class LikeHolder extends android.support.v7.widget.RecyclerView.ViewHolder{

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        public LikeHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Renders the horizontal liker strip, showing only each liker's avatar at 100 by 100.
     */
    private class LikerAdapter extends BaseAdapter<LikeHolder, LikeListResponse.LikeItem>{

        public LikerAdapter(Context context, ArrayList<LikeListResponse.LikeItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_liker, parent, false);
        }

        @Override
        protected LikeHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LikeHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LikeHolder holder, int position) {
            LikeListResponse.LikeItem item = getItem(position);
            LikeListResponse.User user = item.getUser();
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
        }
    }

    /**
     * Holder for one photo cell, with its image view bound by id.
     */
    private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder{

        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Grid-style photo cells whose row height is a third of the usable screen width.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String>{

        public PhotoAdapter(Context context, ArrayList<String> datas) {
            super(context, datas);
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
            // Height is a third of the screen width after 20 dp of margin. For example, 1080 px
            // wide with 20 dp equal to 60 px gives 340 px.
            holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels- CommonUtil.dip2px(20, getContext()))/3;
            Utils.showImage(getContext(), holder.iv_photo,150, 150, NetConfig.getImageUrl(getItem(position)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                    intent.putExtra("position", position);
                    // Like the banner, a tap opens the full-size viewer with the tapped index and
                    // the full path list.
                    intent.putExtra("list", getDatas());
                    intent.putExtra("boolean", true);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * The liker strip scrolls horizontally. It shares mLikers with its adapter in the same way as
     * the comment list.
     */
    private void initLikerList(){
        mLikers = new ArrayList<>();
        mLikerAdapter = new LikerAdapter(this, mLikers);
        rv_liker.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_liker.setAdapter(mLikerAdapter);
    }

    /**
     * Runs twice when only an id was passed: first it starts queryDetail, then again through
     * message 4 once mDynamic is loaded.
     */
    private void showDynamicInfo(){
        // With neither extra present there is nothing to show, so the screen closes.
        if(mDynamic == null && mDynamicId == null){
            finish();
            return;
        }else if (mDynamic == null && !CommonUtil.isEmpty(mDynamicId)){
            queryDetail();
            return;
        }

        // The video layout is used only when both the vod id and the post id are non-empty;
        // otherwise the image layout is used.
        boolean video = false;
        if(!CommonUtil.isEmpty(mDynamic.getVod_id())&&!CommonUtil.isEmpty(mDynamic.getId())){
            video = true;
        }

        // currentMode is still MODE_QUERY here, so the comment callback is what dismisses this
        // dialog.
        showBbProgress();

        // The three requests are independent and may finish in any order. Each updates its own
        // part of the screen.
        getComments();
        checkZan();
        getLikeList();

        DynamicListResponse.User user = mDynamic.getUser();
        tv_nick.setText(user.getNickname());
        if(user.getGender()== 1){
            iv_gender.setImageResource(R.drawable.gender_boy);
        }else{
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
        // The comment bar shows the logged-in user's own avatar, not the author's.
        Utils.showImage(this, iv_myavatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));

        long time = mDynamic.getCreated_at()*1000L;
        tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
        long viptime = user.getVip_util();
        if(viptime>0){
            long current = CommonUtil.getCurrentMS()/1000;
            if(current<viptime){
                iv_vip.setVisibility(View.VISIBLE);
            }else{
                iv_vip.setVisibility(View.INVISIBLE);
            }
        }else{
            iv_vip.setVisibility(View.INVISIBLE);
        }

        // A rank id with no entry in the local level table hides the level block.
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
        if(levelTable==null){
            levelRL.setVisibility(View.INVISIBLE);
        }else{
            Utils.showImage(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }

        String content = mDynamic.getContent();
        // The video layout hides the text and banner and shows a cover tile made from the author's
        // live banner, with the view count.
        if(video){
            tv_content.setVisibility(View.GONE);
            cb_pic.setVisibility(View.GONE);
            videoRL.setVisibility(View.VISIBLE);

            Utils.showImage(this, iv_photo, 310, 250, NetConfig.getImageUrl(mDynamic.getUser().getLive_banner()));
            tv_viewer.setText(mDynamic.getView_num());

            // The tile's height is set to the screen width in pixels.
            videoRL.getLayoutParams().height = CommonUtil.getDisplayMetrics(this).widthPixels;

        }else{
            tv_content.setVisibility(View.VISIBLE);
            cb_pic.setVisibility(View.VISIBLE);
            videoRL.setVisibility(View.GONE);

            // The text view is hidden when the post has no text.
            if(CommonUtil.isEmpty(content)){
                tv_content.setVisibility(View.GONE);
            }else{
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(content);
            }

            tv_price.setText(mDynamic.getPrice());

            // The banner is given a height equal to the screen width, and each image path becomes
            // one page.
            cb_pic.getLayoutParams().height = CommonUtil.getDisplayMetrics(this).widthPixels;
            cb_pic.setAdapter(new BannerAdapter(this, mDynamic.getImgs()));
            // A single image gets no indicator and no looping. Two or more get one indicator dot
            // per image, centred at the bottom, and loop.
            if (mDynamic.getImgs().size()==1){
                cb_pic.setPageIndicatorVisible(false);
                cb_pic.setCanLoop(false);
            }else {
                cb_pic.setPageIndicatorVisible(true);
                cb_pic.setPageIndicator(
                        new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on},
                        mDynamic.getImgs().size());
                cb_pic.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                cb_pic.setPageIndicatorBacground(R.drawable.shape_bg_largepic_indicator);
                cb_pic.setCanLoop(true);
            }
        }
    }

    /**
     * Loads a post by id. The response body is parsed straight into an item that also carries the
     * api code and message.
     */
    private void queryDetail(){
        showBbProgress();
        HttpUtils.getInstance()
                .interfaceapi("post/detail/"+mDynamicId+"?")
                .executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A network failure closes the screen after a toast, since there is nothing to
                // render.
                dismissBbProgress();
                showToastShort("网络异常");
                finish();
            }

            @Override
            public void onHttpSuccess(String string) {
                try{
                    Gson gson = new Gson();
                    mDynamic = gson.fromJson(string, DynamicListResponse.DynamicItem.class);
                    // On success, message 4 re-runs showDynamicInfo, which now takes the render
                    // path because mDynamic is set.
                    if(mDynamic.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                        mHandler.sendEmptyMessage(4);
                    }else{
                        // A failure code shows the server's message and closes the screen. A parse
                        // error closes it without a toast.
                        showToastShort(mDynamic.getApi_msg());
                        finish();
                    }
                }catch (Exception e){
                    LogDebug.e(e);
                    finish();
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Asks the server whether the current user likes the post.
     */
    private void checkZan(){
        HttpUtils.getInstance()
                .interfaceapi("post/isstar/"+mDynamic.getId()+"?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try{
                            Type type = new TypeToken<IntResponse>() {
                            }.getType();
                            Gson gson = new Gson();
                            IntResponse responseresult = gson.fromJson(string, type);
                            if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                // Data 1 means liked; any other value means not liked. A failure
                                // code or parse error leaves isLike unchanged.
                                if(responseresult.getData()==1){
                                    isLike =  true;
                                }else{
                                    isLike =  false;
                                }
                            }
                        }catch (Exception e){
                            LogDebug.e(e);
                        }
                        // The like icon and count are redrawn after any parsed response. A network
                        // error skips this.
                        notifyLikeStatusHandler();
                    }
                });
    }

    /**
     * Requests the first page with three likers, the most the strip shows.
     */
    private void getLikeList(){
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(0));
        params.add("num", String.valueOf(3));

        HttpUtils.getInstance()
                .interfaceapi("post/likelist/"+mDynamic.getId()+"?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
            }

            @Override
            public void onHttpSuccess(String string) {
                try{
                    Type type = new TypeToken<LikeListResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    LikeListResponse responseresult  = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // The total like count comes from the response's number field as a string.
                        // A non-numeric value throws here and skips the rest of the block.
                        mDynamic.setLike_num(Integer.valueOf(responseresult.getNumber()));
                        notifyLikeStatusHandler();
                        mLikers.clear();
                        ArrayList<LikeListResponse.LikeItem> likers = responseresult.getLikepeople();

                        if(!CommonUtil.isEmpty(likers)){
                            int size = likers.size();
                            // Copies at most three likers, even if the server returns more.
                            if(size>=3){
                                size = 3;
                            }
                            for (int i = 0; i < size; i++) {
                                mLikers.add(likers.get(i));
                            }
                        }
                        mLikerAdapter.notifyDataSetChangedHandler();
                    }
                }catch (Exception e) {
                    LogDebug.e(e);
                }
                // Sends a second redraw, so a successful response redraws the like views twice.
                notifyLikeStatusHandler();
            }
        });
    }

    /**
     * Likes the post. Only a success response changes local state.
     */
    private void zan(){
        HttpUtils.getInstance()
                .interfaceapi("post/star/"+mDynamic.getId()+"?")
                .executeGet(new HttpUtils.HttpListener() {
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
                        // The local count is raised by one instead of being fetched again. The
                        // liker-list request queued below later overwrites it with the server
                        // total.
                        int count = mDynamic.getLike_num();
                        count++;
                        mDynamic.setLike_num(count);
                        showToastShort("点赞成功");
                        notifyLikeStatusHandler();
                        isLike =  true;

                        // The event carries the updated item under TAG_REFRESH, so EventBus
                        // subscribers elsewhere can update their copy of this post.
                        NotifyDynamicEntity notifyEntity = new NotifyDynamicEntity();
                        notifyEntity.setDynamicItem(mDynamic);
                        notifyEntity.setTag(NotifyDynamicEntity.TAG_REFRESH);
                        EventBus.getDefault().post(notifyEntity);

                        // Message 1 reloads the liker strip so the user's own avatar can appear in
                        // it.
                        getLikeListHandler();
                    }else{
                        showToastShort("操作失败");
                    }

                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Unlikes the post. It mirrors zan but lowers the count and clears isLike.
     */
    private void cancelZan(){
        HttpUtils.getInstance()
                .interfaceapi("post/unstar/"+mDynamic.getId()+"?")
                .executeGet(new HttpUtils.HttpListener() {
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
                        int count = mDynamic.getLike_num();
                        count--;
                        mDynamic.setLike_num(count);
                        showToastShort("取消点赞");
                        notifyLikeStatusHandler();
                        isLike =  false;

                        NotifyDynamicEntity notifyEntity = new NotifyDynamicEntity();
                        notifyEntity.setDynamicItem(mDynamic);
                        notifyEntity.setTag(NotifyDynamicEntity.TAG_REFRESH);
                        EventBus.getDefault().post(notifyEntity);

                        // The strip is reloaded only if the current user appears among the shown
                        // likers. Each matching entry sends its own reload message.
                        for (LikeListResponse.LikeItem likeItem:mLikers){
                            if(App.getApp().getUserInfo().getUserid().equals(likeItem.getUser().getId())){
                                getLikeListHandler();
                            }
                        }
                    }else{
                        showToastShort("操作失败");
                    }

                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Message 1 makes the handler run getLikeList.
     */
    private void getLikeListHandler(){
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Message 0 makes the handler redraw the like icon and count.
     */
    private void notifyLikeStatusHandler(){
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Draws the like state from isLike and the like count in mDynamic. It needs mDynamic to be
     * loaded.
     */
    private void notifyLikeStatus(){
        if(isLike){
            iv_like.setImageResource(R.drawable.like_on);
        }else{
            iv_like.setImageResource(R.drawable.like_no);
        }
        tv_likenum.setText(String.valueOf(mDynamic.getLike_num()));
    }

    /**
     * Shows the delete confirmation for one comment.
     */
    private void showDeleteCommentDialog(final CommentListResponse.CommentItem commentItem){
        if(mDeleteCommentDialog==null){
            mDeleteCommentDialog = new ConfirmDialog(this);
            mDeleteCommentDialog.setTitle("删除评论");
            mDeleteCommentDialog.setTip("确定删除评论吗？");
            mDeleteCommentDialog.setConfirm("确定");
        }
        // The listener is replaced on each show, so confirming deletes the comment most recently
        // long-pressed, not the one the dialog was first built for.
        mDeleteCommentDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                deleteComment(commentItem);
            }
        });
        mDeleteCommentDialog.show();
    }

    /**
     * Deletes a comment on the server, then updates the list and the post's comment count.
     */
    private void deleteComment(final CommentListResponse.CommentItem commentItem){
        HttpUtils.getInstance()
                .interfaceapi("comment/delete/"+commentItem.getId()+"?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        showToastShort("操作失败");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Type type = new TypeToken<ResponseResult>() {
                            }.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                showToastShort("删除成功");
                                // The row is removed locally first, so it disappears before the
                                // reload below returns.
                                mComments.remove(commentItem);
                                mCommentAdapter.notifyDataSetChangedHandler();
                                // The later comments move up a place on the server, so paging
                                // restarts from the first page, as after an add.
                                pageNo = 0;
                                currentMode = MODE_REFRESH;
                                getComments();
                                NotifyDynamicEntity entity = new NotifyDynamicEntity();
                                entity.setTag(NotifyDynamicEntity.TAG_REFRESH);
                                // The post's comment count is lowered by one locally, and the
                                // changed item is broadcast like a like change.
                                mDynamic.setComment_num(mDynamic.getComment_num()-1);
                                entity.setDynamicItem(mDynamic);
                                EventBus.getDefault().post(entity);
                            }else{
                                showToastShort("操作失败");
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    /**
     * Posts the typed comment. Empty input only shows a toast.
     */
    private void addComment(){

        String comment = et_comment.getText().toString();
        if(CommonUtil.isEmpty(comment)){
            showToastShort("请输入评论内容");
        }else{
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.add("content", comment);
            HttpUtils.getInstance().interfaceapi("comment/add/post/"+mDynamic.getId()+"?")
                    .params(params).executeGet(new HttpUtils.HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("操作失败");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try{
                        Gson gson = new Gson();
                        Type type = new TypeToken<CommentListResponse>() {
                        }.getType();
                        CommentListResponse responseResult = gson.fromJson(string, type);
                        // The add response carries a comment list, which replaces mComments as the
                        // new first page.
                        if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                            // Only the page index is reset; currentMode keeps its last value.
                            pageNo = 0;
                            ArrayList<CommentListResponse.CommentItem> comments = responseResult.getData();
                            mComments.clear();
                            if(!CommonUtil.isEmpty(comments)){
                                mComments.addAll(comments);
                            }
                            mCommentAdapter.notifyDataSetChangedHandler();
                            // Message 3 scrolls to the top so the refreshed list is in view.
                            scrollToFirstHandler();

                            NotifyDynamicEntity entity = new NotifyDynamicEntity();
                            entity.setTag(NotifyDynamicEntity.TAG_REFRESH);
                            // The comment count rises by one locally and is broadcast with
                            // TAG_REFRESH.
                            mDynamic.setComment_num(mDynamic.getComment_num()+1);
                            entity.setDynamicItem(mDynamic);
                            EventBus.getDefault().post(entity);

                        }else{
                            showToastShort("操作失败");
                        }
                    } catch (Exception e) {
                        LogDebug.e(e);
                        showToastShort("操作失败");
                    }
                }
            });
            // The input is cleared as soon as the request is sent, before any response arrives.
            et_comment.setText("");
            et_comment.requestFocus();
        }
    }

    /**
     * Message 3 makes the handler call scrollToFirst.
     */
    private void scrollToFirstHandler(){
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Scrolls the outer scroll view to its top.
     */
    private void scrollToFirst(){
        scrollview.fullScroll(View.FOCUS_UP);
    }

    /**
     * Carries out UI work for the callbacks: 0 redraws the like state, 1 reloads likers, 2 ends a
     * pull, 3 scrolls to the top and 4 renders a fetched post.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 0:
                    notifyLikeStatus();
                    break;
                case 1:
                    getLikeList();
                    break;
                case 2:
                    // Finishes the header after a refresh; any other mode finishes the footer.
                    // getComments sends this message only outside MODE_QUERY.
                    if(currentMode==MODE_REFRESH){
                        pullView.headFinish();
                    }else{
                        pullView.footFinish();
                    }
                    break;
                case 3:
                    scrollToFirst();
                    break;
                case 4:
                    showDynamicInfo();
                    break;
            }
        }
    };
}
