/*
 * Shows one feed item in detail: its author, its photos or video cover, the like state, up to
 * three liker avatars and a paged comment list. It also lets the user like, unlike, comment,
 * delete their own comments and share. The item comes either serialized in the intent or as an id
 * that is fetched first; showDynamicInfo then fills the header and starts the comment, like-state
 * and liker requests. Network callbacks update shared fields such as mComments, mLikers, isLike
 * and the like count on mDynamic, then post numbered messages to mHandler, which does the matching
 * view work. Changes to like and comment counts are posted on EventBus so other screens can
 * refresh the same item.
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
import tv.veltenix.androidapp.entity.event.NotifyGoodEntity;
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

public class GoodDetailActivity extends BaseActivity {

    /**
     * Set when the intent carries the item object, or later by queryDetail; most requests build
     * their path from its id, so they need it to be non-null.
     */
    private DynamicListResponse.DynamicItem mDynamic;
    /**
     * Set when the intent carries only the item's id under the same "dynamic" key; queryDetail
     * uses it to fetch the full item.
     */
    private String mDynamicId;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_like)
    private ImageView iv_like;

    @Inject(R.id.tv_publish)
    private TextView tv_publish;

    @Inject(R.id.iv_closeijk)
    private ImageView iv_closeijk;

    @Inject(R.id.iv_share)
    private ImageView iv_share;

    @Inject(R.id.videoRL)
    private RelativeLayout videoRL;

    @Inject(R.id.detailLL)
    private LinearLayout detailLL;

    @Inject(R.id.ijkRL)
    private RelativeLayout ijkRL;

    /**
     * Touch position recorded on ACTION_DOWN; each move is measured from it.
     */
    private float downX = 0;

    private float downY = 0;

    /**
     * Current translation of the floating player box in pixels, kept between the negative bounds
     * in maxTransX and maxTransY and 0.
     */
    private int transX = 0;
    private int transY = 0;

    private float maxTransX = 0;
    private float maxTransY = 0;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.iv_myavatar)
    private XfermodeImageView iv_myavatar;

    @Inject(R.id.scrollview)
    private NestedScrollView scrollview;

    @Inject(R.id.et_comment)
    private TextView et_comment;

    @Inject(R.id.cb_pic)
    private ConvenientBanner cb_pic;

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;

    @Inject(R.id.iv_gender)
    private ImageView iv_gender;

    @Inject(R.id.iv_vip)
    private ImageView iv_vip;

    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;

    @Inject(R.id.iv_level)
    private ImageView iv_level;

    @Inject(R.id.tv_level)
    private TextView tv_level;

    @Inject(R.id.tv_nick)
    private TextView tv_nick;

    @Inject(R.id.tv_content)
    private TextView tv_content;

    @Inject(R.id.tv_time)
    private TextView tv_time;

    @Inject(R.id.rv_liker)
    private RecyclerView rv_liker;

    private LikerAdapter mLikerAdapter;

    @Inject(R.id.rv_comments)
    private RecyclerView rv_comments;

    private ConfirmDialog mDeleteCommentDialog;

    private CommentAdapter mCommentAdapter;

    /**
     * Backing list shared with mCommentAdapter; getComments, addComment and deleteComment change
     * it in place and then ask the adapter to refresh, so it must stay the same instance.
     */
    private ArrayList<CommentListResponse.CommentItem> mComments;

    /**
     * Backing list of mLikerAdapter, holding at most three entries after getLikeList.
     */
    private ArrayList<LikeListResponse.LikeItem> mLikers;

    /**
     * Zero-based page sent with the comment list request; pageNum comments are requested per page.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    /**
     * MODE_QUERY marks the first load behind the progress dialog, MODE_REFRESH a header pull and
     * MODE_LOADMORE a footer pull. currentMode decides whether a reply replaces or extends the
     * list and how the request is closed.
     */
    private final static int MODE_REFRESH = 0;
    private final static int MODE_LOADMORE = 1;
    private final static int MODE_QUERY = 2;

    private int currentMode = MODE_QUERY;

    @Inject(R.id.tv_likenum)
    private TextView tv_likenum;

    @Inject(R.id.tv_viewer)
    private TextView tv_viewer;

    @Inject(R.id.iv_photo)
    private ImageView iv_photo;

    private ShareOptionDialog mShareDialog;

    /**
     * Whether the current user has liked the item, as last reported by checkZan or changed by zan
     * and cancelZan; the like button chooses its request from it.
     */
    private boolean isLike = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_gooddetail);
    }

    @Override
    protected void initViews() {
    }

    /**
     * Every actionable view sends its clicks to this activity, and onClick dispatches on the view
     * id.
     */
    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        detailLL.setOnClickListener(this);
        videoRL.setOnClickListener(this);
        iv_closeijk.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        // A header pull reloads the first comment page, the like state and the likers; a footer
        // pull asks only for the next comment page.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getComments();
                checkZan();
                getLikeList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page is worked out from how many comments are held: with 30 held and
                // pageNum 15 this gives page 2, the third page. This assumes full pages, and the
                // footer is only enabled when the size is a nonzero multiple of pageNum.
                pageNo = mComments.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getComments();
            }
        });

        // Lets the floating player box be dragged; returning true consumes every event so the box
        // receives the whole gesture.
        ijkRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        // The bounds reach the parent's top-left corner from the laid-out position.
                        maxTransX = -v.getLeft();
                        maxTransY = -v.getTop();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is measured from the down point in the view's own coordinates
                        // and added to the stored translation.
                        float movex = event.getX() - downX;
                        float movey = event.getY() - downY;
                        transY = (int) (transY + movey);
                        transX = (int) (transX + movex);

                        // Clamping keeps the box between the parent's top-left and its laid-out
                        // place. With a top of 600, transY stays within -600..0, so a total of
                        // -700 ends at -600 and any upward-positive result ends at 0.
                        if (transY < maxTransY) {
                            transY = (int) maxTransY;
                        } else if (transY > 0) {
                            transY = 0;
                        }
                        ijkRL.setTranslationY(transY);

                        // The same clamp applies horizontally, using the bound taken from the
                        // view's left edge.
                        if (transX < maxTransX) {
                            transX = (int) maxTransX;
                        } else if (transX > 0) {
                            transX = 0;
                        }
                        ijkRL.setTranslationX(transX);

                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share: {
                showShareDialog();
            }
            break;
            case R.id.videoRL: {
                // The item's video id is handed to the player under the "videopath" key.
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("videopath", mDynamic.getVod_id());
                startActivity(intent);
            }
            break;
            case R.id.detailLL: {
                toUserDetailActivity();
            }
            break;
            // The request is chosen from the last known like state; isLike only changes once the
            // server confirms.
            case R.id.iv_like:
                if (isLike) {
                    cancelZan();
                } else {
                    zan();
                }
                break;
            case R.id.tv_publish:
                addComment();
                break;
            case R.id.iv_closeijk:
                // Hiding takes the box out of layout; its current translation is kept.
                ijkRL.setVisibility(View.GONE);
                break;
        }

    }

    private void toUserDetailActivity() {
        // The author's user id is passed under the "userinfo" key.
        Intent intent = new Intent(this, UserInfoDetailActivity.class);
        intent.putExtra("userinfo", mDynamic.getUser().getId());
        startActivity(intent);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // The same "dynamic" key is read two ways because callers pass either the whole item or
        // only its id. When the extra is a String, the cast to the item type fails and is caught,
        // which leaves mDynamic null.
        try {
            mDynamic = (DynamicListResponse.DynamicItem) intent
                    .getSerializableExtra("dynamic");
        } catch (Exception e) {

        }

        try {
            // For an item object getStringExtra returns null instead of throwing, so only one of
            // the two fields is set; both stay null when the extra is absent.
            mDynamicId = intent.getStringExtra("dynamic");
        } catch (Exception e) {

        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedAutoFooter(false);
        pullView.setDelayDist(100);

        // Both lists are built before showDynamicInfo because its requests fill mComments and
        // mLikers.
        initLikerList();

        initCommentList();

        showDynamicInfo();

        // The floating player box starts hidden.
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
     * Binds one comment per row from mComments; a long press on a row written by the current user
     * offers deletion.
     */
    private class CommentAdapter extends
            BaseAdapter<CommentHolder, CommentListResponse.CommentItem> {

        public CommentAdapter(Context context,
                              ArrayList<CommentListResponse.CommentItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(
                    R.layout.item_dynamic_comment, parent, false);
        }

        @Override
        protected CommentHolder createViewHolder(ViewGroup parent,
                                                 View itemView, int viewType) {
            return new CommentHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CommentHolder holder, int position) {
            final CommentListResponse.CommentItem item = getItem(position);
            CommentListResponse.User user = item.getUser();

            holder.tv_nick.setText(user.getNickname());
            // Gender 1 shows the boy icon; every other value shows the girl icon.
            if (user.getGender() == 1) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }

            Utils.showImage(getContext(), holder.iv_avatar, 100, 100,
                    NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // created_at is in seconds; multiplying by 1000 gives the milliseconds the formatter
            // takes.
            long time = item.getCreated_at() * 1000;
            holder.tv_time
                    .setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
            // vip_util is compared in seconds. The badge shows only when the value is positive and
            // still later than now, so 0 or a past time hides it; a value 100 seconds ahead of the
            // current time shows it.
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
            // A rank id with no row in the local level table hides the level area instead of
            // leaving it empty.
            LevelTable levelTable = LevelTableManager.getInstance()
                    .findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level,
                        NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            // The content goes through String.valueOf, so a null value appears as the word null
            // instead of failing.
            holder.tv_comment.setText(String.valueOf(item.getContent()));

            // The listener is set again on every bind so a recycled row acts on the comment it now
            // shows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the comment's author gets the dialog; returning false leaves the long
                    // press unconsumed.
                    if (App.getApp().getUserInfo().getUserid().equals(user.getId())) {
                        showDeleteCommentDialog(item);
                    }
                    return false;
                }
            });
        }
    }

    private class CommentHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_gender)
        public ImageView iv_gender;

        @Inject(R.id.tv_nick)
        public TextView tv_nick;

        @Inject(R.id.tv_time)
        public TextView tv_time;

        @Inject(R.id.tv_comment)
        public TextView tv_comment;

        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;

        @Inject(R.id.iv_level)
        public ImageView iv_level;

        @Inject(R.id.tv_level)
        public TextView tv_level;

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        @Inject(R.id.iv_vip)
        public ImageView iv_vip;

        public CommentHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds each liker to an avatar in the horizontal liker strip; mLikers holds no more than
     * three.
     */
    private class LikerAdapter extends
            BaseAdapter<LikeHolder, LikeListResponse.LikeItem> {

        public LikerAdapter(Context context, ArrayList<LikeListResponse.LikeItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(
                    R.layout.item_dynamic_liker, parent, false);
        }

        @Override
        protected LikeHolder createViewHolder(ViewGroup parent,
                                              View itemView, int viewType) {
            return new LikeHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LikeHolder holder, int position) {
            final LikeListResponse.LikeItem item = getItem(position);
            LikeListResponse.User user = item.getUser();
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100,
                    NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

        }
    }

    private class LikeHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        public LikeHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter for photo path cells whose height is a third of the usable screen width.
     */
    private class PhotoAdapter extends
            BaseAdapter<PhotoHolder, String> {

        public PhotoAdapter(Context context,
                            ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext())
                    .inflate(R.layout.item_found_dynamic_photo, parent, false);
        }

        @Override
        protected PhotoHolder createViewHolder(ViewGroup parent,
                                               View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(PhotoHolder holder,
                                           final int position) {

            // Each cell's height is the screen width minus 20dp, divided by three: on a 1080px
            // screen at density 3 that is (1080 - 60) / 3 = 340px.
            holder.itemView.getLayoutParams().height = (CommonUtil
                    .getDisplayMetrics(getContext()).widthPixels - CommonUtil
                    .dip2px(20, getContext())) / 3;

            Utils.showImage(getContext(), holder.iv_photo, 150, 150,
                    NetConfig.getImageUrl(getItem(position)));

            // A tap opens the full-size viewer at this photo, handing over the whole list and a
            // true flag.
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

    private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Pages the item's photo paths in the banner; a tap on a page opens the large photo viewer at
     * that page.
     */
    private class BannerAdapter extends
            BaseBannerAdapter<BannerHolder, String> {

        public BannerAdapter(Context context,
                             ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext())
                    .inflate(R.layout.item_dynamicdetail_photo, parent, false);
        }

        @Override
        public BannerHolder createViewHolder(ViewGroup parent,
                                             View itemView, int viewType) {
            return new BannerHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BannerHolder holder, int position) {
            Utils.showImage(getContext(), holder.iv_photo, NetConfig.getImageUrl(getItem(position)));
            // A final copy lets the click listener keep the position that was bound.
            final int photoPosition = position;
            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                    intent.putExtra("position", photoPosition);
                    intent.putExtra("list", getDatas());
                    intent.putExtra("boolean", true);
                    getContext().startActivity(intent);
                }
            });

        }
    }

    private class BannerHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_photo)
        private ImageView iv_photo;

        public BannerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds the comment list on mComments; rows are separated by a vertical-list divider drawn
     * with shape_div.
     */
    private void initCommentList() {
        mComments = new ArrayList<CommentListResponse.CommentItem>();

        mCommentAdapter = new CommentAdapter(this, mComments);
        rv_comments.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_comments.setAdapter(mCommentAdapter);

        rv_comments.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(
                R.drawable.shape_div)));
    }

    /**
     * Loads page pageNo of the item's comments. The list is replaced in every mode but
     * MODE_LOADMORE, where the page is appended. The footer is enabled only when the held count is
     * a nonzero multiple of pageNum, so 15 enables it while 22 or 0 disables it.
     */
    private void getComments() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // The path is built from mDynamic's id, so this needs the item to be loaded.
        HttpUtils.getInstance()
                .interfaceapi("comment2/list/post/" + mDynamic.getId() + "?")
                .params(params).executeGet(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable e) {
                // On failure no data changes, so the footer state is recomputed from what is
                // already held and the dialog or pull indicator is still closed.
                if (mComments.size() % pageNum == 0 && mComments.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // The first load closes the progress dialog; a pull has its header or footer
                // closed through mHandler.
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
                    Type type = new TypeToken<CommentListResponse>() {
                    }.getType();
                    CommentListResponse responseResult = gson.fromJson(
                            string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<CommentListResponse.CommentItem> comments = responseResult.getData();
                        // Query and refresh start over with the returned page; load-more keeps the
                        // earlier pages.
                        if (currentMode != MODE_LOADMORE) {
                            mComments.clear();
                        }
                        if (!CommonUtil.isEmpty(comments)) {
                            mComments.addAll(comments);
                        }

                        mCommentAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // This runs after success, a failed code and a parse error alike, so a reply
                // always closes the dialog or pull indicator.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                if (mComments.size() % pageNum == 0 && mComments.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Message 2 closes the header or the footer, chosen by currentMode at the time it is handled.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(2);
    }

    private void showShareDialog() {
        if (null == mShareDialog) {
            mShareDialog = new ShareOptionDialog(this);

            // The dialog is built on the first open and then reused, so later changes to the item
            // do not reach it. The image is the first thumbnail; an item without one has none.
            if (!CommonUtil.isEmpty(mDynamic.getImgs_thumb())) {
                UMImage image = new UMImage(this, NetConfig.getImageUrl(mDynamic.getImgs_thumb().get(0)));
                mShareDialog.setImage(image);
            }
            mShareDialog.setText(mDynamic.getContent());
            mShareDialog.setTitle("恋狗网我的展示");
            // The share target is a page on NetConfig.HOST chosen by the item id.
            mShareDialog.setTarget(NetConfig.HOST + "iumobile/h5/photo2.php?id=" + mDynamic.getId());
        }

        mShareDialog.show();
    }

    /**
     * Runs view work posted by the network callbacks: 0 repaints the like button and count, 1
     * reloads the likers, 2 ends a pull, 3 scrolls to the top and 4 shows the item fetched by
     * queryDetail. Created as a field, it uses the main thread's looper, since the activity is
     * built on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notifyLikeStatus();
                    break;
                case 1:
                    getLikeList();
                    break;
                case 2:
                    // Any mode other than refresh ends the footer; MODE_QUERY never posts this
                    // message, because getComments closes the progress dialog instead.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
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

    /**
     * Likers are laid out in a single horizontal row.
     */
    private void initLikerList() {
        mLikers = new ArrayList<LikeListResponse.LikeItem>();

        mLikerAdapter = new LikerAdapter(this, mLikers);
        rv_liker.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_liker.setAdapter(mLikerAdapter);
    }

    /**
     * Three paths: with neither item nor id the screen closes; with only an id the item is fetched
     * first and queryDetail calls back here through message 4; otherwise the item is shown and its
     * comments, like state and likers are requested.
     */
    private void showDynamicInfo() {
        if (mDynamic == null && mDynamicId == null) {
            finish();
        } else if (mDynamic == null && !CommonUtil.isEmpty(mDynamicId)) {
            queryDetail();
        } else {

            // An item counts as video only when both its video id and its own id are non-empty;
            // otherwise it is shown as text with photos.
            boolean video = false;
            if (!CommonUtil.isEmpty(mDynamic.getVod_id())
                    && !CommonUtil.isEmpty(mDynamic.getId())) {
                video = true;
            }

            // The progress dialog stays up until the first comment reply, since on first entry
            // currentMode is MODE_QUERY.
            showBbProgress();
            getComments();
            checkZan();
            getLikeList();
            DynamicListResponse.User user = mDynamic.getUser();

            tv_nick.setText(user.getNickname());
            if (user.getGender() == 1) {
                iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                iv_gender.setImageResource(R.drawable.gender_girl);
            }

            Utils.showImage(this, iv_avatar, 100, 100,
                    NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // The comment bar shows the signed-in user's own avatar.
            Utils.showImage(this, iv_myavatar, 100, 100,
                    NetConfig.getAvatar(App.getApp().getUserInfo()));

            // The seconds-to-milliseconds, VIP and level rules match those used for the comment
            // rows.
            long time = mDynamic.getCreated_at() * 1000;
            tv_time
                    .setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = CommonUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    iv_vip.setVisibility(View.VISIBLE);
                } else {
                    iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                iv_vip.setVisibility(View.INVISIBLE);
            }

            LevelTable levelTable = LevelTableManager.getInstance()
                    .findByRankId(user.getRank_id());
            if (levelTable == null) {
                levelRL.setVisibility(View.INVISIBLE);
            } else {
                Utils.showImage(this, iv_level,
                        NetConfig.getImageUrl(levelTable.getImg()));
                tv_level.setText(levelTable.getLevel());
            }

            String content = mDynamic.getContent();

            if (video) {
                tv_content.setVisibility(View.GONE);
                cb_pic.setVisibility(View.GONE);
                videoRL.setVisibility(View.VISIBLE);
                // The video cover is the author's live banner image, and the box is made as tall
                // as the screen is wide, a square.
                Utils.showImage(this, iv_photo, 310, 250,
                        NetConfig.getImageUrl(mDynamic.getUser().getLive_banner()));
                tv_viewer.setText(mDynamic.getView_num());
                videoRL.getLayoutParams().height = CommonUtil.getDisplayMetrics(this).widthPixels;
            } else {
                tv_content.setVisibility(View.VISIBLE);
                cb_pic.setVisibility(View.VISIBLE);
                videoRL.setVisibility(View.GONE);

                if (CommonUtil.isEmpty(content)) {
                    tv_content.setVisibility(View.GONE);
                } else {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(content);
                }

                // The banner is square as well, its height set to the screen width.
                cb_pic.getLayoutParams().height = CommonUtil.getDisplayMetrics(this).widthPixels;

                cb_pic.setAdapter(new BannerAdapter(this, mDynamic.getImgs()));

                // A single photo gets no indicator and no looping; with more photos there is one
                // indicator dot per photo and the banner loops.
                if (mDynamic.getImgs().size() == 1) {
                    cb_pic.setPageIndicatorVisible(false);
                    cb_pic.setCanLoop(false);
                } else {
                    cb_pic.setPageIndicatorVisible(true);
                    cb_pic.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mDynamic.getImgs().size());
                    cb_pic.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    cb_pic.setPageIndicatorBacground(R.drawable.shape_bg_largepic_indicator);
                    cb_pic.setCanLoop(true);
                }
            }

        }
    }

    /**
     * Fetches the full item by id. The reply is parsed straight into a DynamicItem, which carries
     * the api code. On success message 4 reruns showDynamicInfo with mDynamic now set; otherwise
     * the screen closes.
     */
    private void queryDetail() {
        showBbProgress();
        HttpUtils.getInstance()
                .interfaceapi("post2/detail/" + mDynamicId + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        dismissBbProgress();
                        // A network failure closes the screen after a toast, since nothing can be
                        // shown without the item.
                        showToastShort("网络异常");
                        finish();
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            mDynamic = gson.fromJson(string,
                                    DynamicListResponse.DynamicItem.class);
                            if (mDynamic.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                mHandler.sendEmptyMessage(4);
                            } else {
                                showToastShort(mDynamic.getApi_msg());
                                finish();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            finish();
                        }
                        // Reached after success, a failed code and a parse error alike.
                        dismissBbProgress();
                    }
                });
    }

    /**
     * Asks whether the current user has liked the item: data 1 means liked and any other value
     * means not liked. A failed code leaves isLike unchanged, and a network error does nothing.
     */
    private void checkZan() {
        HttpUtils.getInstance().interfaceapi("post2/isstar/" + mDynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {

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
                            isLike = true;
                        } else {
                            isLike = false;
                        }
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                // The button is repainted even when parsing failed, and then shows the previous
                // state.
                notifyLikeStatusHandler();
            }
        });
    }

    /**
     * Requests the first page of likers with num 3 and stores the server's total like count on
     * mDynamic.
     */
    private void getLikeList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "3");
        HttpUtils.getInstance().interfaceapi("post2/likelist/" + mDynamic.getId() + "?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Type type = new TypeToken<LikeListResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    LikeListResponse responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // The server's total overwrites the local count, including any one-step
                        // changes made by zan or cancelZan.
                        mDynamic.setLike_num(Integer.valueOf(responseresult.getNumber()));
                        notifyLikeStatusHandler();
                        mLikers.clear();
                        ArrayList<LikeListResponse.LikeItem> likers = responseresult.getLikepeople();
                        if (!CommonUtil.isEmpty(likers)) {
                            // Only the first three likers are kept however many arrive: 5 returned
                            // gives 3, and 2 returned gives 2.
                            int size = likers.size() >= 3 ? 3 : likers.size();
                            for (int i = 0; i < size; i++) {
                                mLikers.add(likers.get(i));
                            }
                        }
                        mLikerAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                notifyLikeStatusHandler();
            }
        });
    }

    /**
     * Likes the item. On success the count goes up by one locally, isLike is set, other screens
     * are told through EventBus and the liker strip is reloaded.
     */
    private void zan() {
        HttpUtils.getInstance().interfaceapi("post2/star/" + mDynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {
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
                        count++;
                        mDynamic.setLike_num(count);
                        showToastShort("点赞成功");
                        // The repaint reads isLike and the count when the message is handled, not
                        // when it is posted.
                        notifyLikeStatusHandler();
                        isLike = true;

                        // The event carries this same mDynamic object with its updated count.
                        NotifyGoodEntity notifyEntity = new NotifyGoodEntity();
                        notifyEntity.setDynamicItem(mDynamic);
                        notifyEntity.setTag(NotifyGoodEntity.TAG_REFRESH);
                        EventBus.getDefault().post(notifyEntity);
                        getLikeListHandler();
                    } else {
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
     * Unlikes the item, mirroring zan with the count lowered by one.
     */
    private void cancelZan() {
        HttpUtils.getInstance().interfaceapi("post2/unstar/" + mDynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {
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
                        isLike = false;

                        NotifyGoodEntity notifyEntity = new NotifyGoodEntity();
                        notifyEntity.setDynamicItem(mDynamic);
                        notifyEntity.setTag(NotifyGoodEntity.TAG_REFRESH);
                        EventBus.getDefault().post(notifyEntity);

                        // The liker strip is reloaded only if the current user is among the shown
                        // likers, and the reload is posted once for each matching entry.
                        for (LikeListResponse.LikeItem likeItem : mLikers) {
                            if (App.getApp().getUserInfo().getUserid().equals(likeItem.getUser().getId())) {
                                getLikeListHandler();
                            }
                        }

                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("操作失败");
                }
            }
        });
    }

    private void getLikeListHandler() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Posting keeps the repaint on the main thread, whichever thread the network callback runs on.
     */
    private void notifyLikeStatusHandler() {
        mHandler.sendEmptyMessage(0);
    }

    private void notifyLikeStatus() {
        if (isLike) {
            iv_like.setImageResource(R.drawable.like_on);
        } else {
            iv_like.setImageResource(R.drawable.like_no);
        }
        tv_likenum.setText(String.valueOf(mDynamic.getLike_num()));
    }

    /**
     * The dialog is built once, but the listener is replaced on every call, so confirming deletes
     * the comment that was last long-pressed.
     */
    private void showDeleteCommentDialog(final CommentListResponse.CommentItem commentItem) {
        if (mDeleteCommentDialog == null) {
            mDeleteCommentDialog = new ConfirmDialog(this);
            mDeleteCommentDialog.setTitle("删除评论");
            mDeleteCommentDialog.setTip("确定删除评论吗？");
            mDeleteCommentDialog.setConfirm("确定");
        }
        mDeleteCommentDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                deleteComment(commentItem);
            }
        });
        mDeleteCommentDialog.show();
    }

    private void deleteComment(final CommentListResponse.CommentItem commentItem) {
        // Deletes one comment by its id; a failure only shows a toast and leaves the list as it
        // is.
        HttpUtils.getInstance().interfaceapi("comment2/delete/" + commentItem.getId() + "?").executeGet(new HttpUtils.HttpListener() {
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
                        // On success the comment is removed locally at once. The later comments
                        // move up a place on the server, so paging then restarts from the first
                        // page, as after an add. The comment count sent to other screens is lowered
                        // by one; tag 1 is used for like, unlike, add and delete alike.
                        mComments.remove(commentItem);
                        mCommentAdapter.notifyDataSetChangedHandler();
                        pageNo = 0;
                        currentMode = MODE_REFRESH;
                        getComments();

                        NotifyGoodEntity entity = new NotifyGoodEntity();
                        entity.setTag(NotifyGoodEntity.TAG_REFRESH);
                        mDynamic.setComment_num(mDynamic.getComment_num() - 1);
                        entity.setDynamicItem(mDynamic);
                        EventBus.getDefault().post(entity);
                    } else {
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
     * Sends the typed text as the content parameter, and empty text only shows a toast. The reply
     * carries a comment list that replaces mComments, after which the page scrolls to the top and
     * the comment count sent to other screens goes up by one.
     */
    private void addComment() {
        String comment = et_comment.getText().toString();
        if (CommonUtil.isEmpty(comment)) {
            showToastShort("请输入评论内容");
        } else {
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.add("content", comment);
            HttpUtils.getInstance().interfaceapi("comment2/add/post/" + mDynamic.getId() + "?").params(params).executeGet(new HttpUtils.HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("操作失败");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<CommentListResponse>() {
                        }.getType();
                        CommentListResponse responseResult = gson.fromJson(
                                string, type);
                        if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                            // The returned list replaces the held one, as a reload of the first
                            // page would; currentMode is left unchanged.
                            pageNo = 0;
                            ArrayList<CommentListResponse.CommentItem> comments = responseResult.getData();
                            mComments.clear();
                            if (!CommonUtil.isEmpty(comments)) {
                                mComments.addAll(comments);
                            }
                            mCommentAdapter.notifyDataSetChangedHandler();
                            scrollToFirstHandler();

                            NotifyGoodEntity entity = new NotifyGoodEntity();
                            entity.setTag(NotifyGoodEntity.TAG_REFRESH);
                            mDynamic.setComment_num(mDynamic.getComment_num() + 1);
                            entity.setDynamicItem(mDynamic);
                            EventBus.getDefault().post(entity);
                        } else {
                            showToastShort("操作失败");
                        }
                    } catch (Exception e) {
                        LogDebug.e(e);
                        showToastShort("操作失败");
                    }
                }
            });

            // The input is cleared and refocused as soon as the request is issued, whatever its
            // outcome.
            et_comment.setText("");

            et_comment.requestFocus();
        }
    }

    /**
     * Message 3 does the scroll on the main thread.
     */
    private void scrollToFirstHandler() {
        mHandler.sendEmptyMessage(3);
    }

    /**
     * fullScroll with FOCUS_UP moves the outer scroll view to its top edge, bringing the item
     * header back into view.
     */
    private void scrollToFirst() {
        scrollview.fullScroll(View.FOCUS_UP);
    }

}
