/*
 * Runs the shared screen of a live room for both the broadcasting side (MODE_PLAY) and the
 * watching side (MODE_WATCH), and leaves the inner layout and a few hooks to subclasses. Startup
 * goes through beforeOnCreate (co-host streamer), beforeSetContentView (frame views) and
 * afterOnCreate (EventBus, lists, gesture thresholds). After that, connectToRoom fetches the room
 * info and onGetRoomInfo connects to the room service. Service callbacks such as onGetGift or
 * onSomeOneConnected update the shared lists mMsgs, mGifts, mGiftPool and mUsers, and pass view
 * work to mHandler by message code, since several of them run off the main thread. Touches on
 * heartPL drive frame-stepped handler loops that slide the room cover vertically or the overlay
 * horizontally. Background threads download gift animations before luxGiftView plays them.
 */
package tv.veltenix.androidapp.module.room;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.ShangMaiInfo;
import com.bratetix.live.entity.UAAInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.bratetix.wiget.InspectFrameLayout;
import com.ksyun.media.diversity.agorastreamer.agora.kit.KSYAgoraStreamer;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.MediaPlayerUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.okhttp.ProgressListener;
import library.mlibrary.view.imageview.VerticalImageSpan;
import library.mlibrary.view.imageview.costumshape.MagicTextView;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.notification.Configuration;
import library.mlibrary.view.notification.Effects;
import library.mlibrary.view.notification.NotificationView;
import library.mlibrary.view.recyclerview.RecyclerView;
import library.mlibrary.view.recyclerview.itemanimator.SlideInLeftAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseLivingActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.chat.ConversationTable;
import tv.veltenix.androidapp.db.chat.ConversationTableManager;
import tv.veltenix.androidapp.db.chat.MessageTable;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.LuxGift;
import tv.veltenix.androidapp.entity.PlayLuxData;
import tv.veltenix.androidapp.entity.event.AdminEvent;
import tv.veltenix.androidapp.entity.event.CancelAccountEvent;
import tv.veltenix.androidapp.entity.event.ContactEvent;
import tv.veltenix.androidapp.entity.event.FHBEvent;
import tv.veltenix.androidapp.entity.event.FocusRoomerEvent;
import tv.veltenix.androidapp.entity.event.GameEvent;
import tv.veltenix.androidapp.entity.event.GiftHandlerEvent;
import tv.veltenix.androidapp.entity.event.GuanLiDialogEvent;
import tv.veltenix.androidapp.entity.event.NetWorkChangeEvent;
import tv.veltenix.androidapp.entity.event.NotifyBagCountEvent;
import tv.veltenix.androidapp.entity.event.RoomCalculUnreadEvent;
import tv.veltenix.androidapp.entity.event.RoomChatEvent;
import tv.veltenix.androidapp.entity.event.SendGiftEvent;
import tv.veltenix.androidapp.entity.event.SwitchChatEvent;
import tv.veltenix.androidapp.entity.room.LuxuryPic;
import tv.veltenix.androidapp.module.login.PreLoginActivity;
import tv.veltenix.androidapp.pojo.room.AdminListResponse;
import tv.veltenix.androidapp.pojo.room.GiftListResponse;
import tv.veltenix.androidapp.pojo.room.RoomInfo;
import tv.veltenix.androidapp.pojo.room.UserList;
import tv.veltenix.androidapp.pojo.shop.zuojia.HorseListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.dialog.AdminListDialog;
import tv.veltenix.androidapp.view.dialog.BanAndKickListDialog;
import tv.veltenix.androidapp.view.dialog.ChatDialog;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.module.ranking.ContributionListActivity;
import tv.veltenix.androidapp.view.dialog.ConversationDialog;
import tv.veltenix.androidapp.view.dialog.DynamicListDialog;
import tv.veltenix.androidapp.view.dialog.FHBDialog;
import tv.veltenix.androidapp.view.dialog.GiftDialog;
import tv.veltenix.androidapp.view.dialog.GuanliDialog;
import tv.veltenix.androidapp.view.dialog.ShareOptionDialog;
import tv.veltenix.androidapp.view.dialog.TipDialog;
import tv.veltenix.androidapp.view.dialog.UserInfoDialog;
import tv.veltenix.androidapp.view.dialog.WebViewDialog;
import tv.veltenix.androidapp.view.pop.AnchorMorePop;
import tv.veltenix.androidapp.view.view.LuxGiftView;
import tv.veltenix.androidapp.view.view.PeriscopeLayout;
import tv.veltenix.androidapp.view.view.RedPackFramLayout;
import tv.veltenix.androidapp.view.view.ServiceRedPackFramLayout;

/**
 * Abstract room screen. Subclasses supply the inner layout through setContentView and may override
 * the empty hooks onGetRoomInfoSuccess, onConnectedToRoom, onMoveDown, onMoveUp, onClickClose and
 * onSkipToRoom. In MODE_PLAY the co-host link goes through getPublisher(); in any other mode
 * beforeOnCreate builds mPublisher1 for it.
 */
public abstract class BaseRoomActivity extends BaseLivingActivity {

    /**
     * Combo window and idle time for gift banners, in milliseconds. A gift that arrives within
     * this time of an item's last refresh merges into it, and message 7 removes an item only once
     * it has gone this long without a refresh. Example: a gift at t=0 and a combo at t=2000. The
     * removal check scheduled from t=0 runs at 3200, sees an age of 1200 ms and keeps the item;
     * the one scheduled from t=2000 runs at 5200, sees 3200 ms and removes it.
     */
    public static final long TIME_DELAY_GIFT_PLUS = 3000;
    /**
     * Host for subclass content: the overridden setContentView inflates into this container
     * instead of replacing the frame.
     */
    private LinearLayout roombaseLL;
    private LuxGiftView luxGiftView;
    private ImageView iv_shop;
    private LinearLayout linear1;
    private LinearLayout roommemberLL;
    private XfermodeImageView iv_avatar;
    private TextView tv_nick;
    private TextView tv_time;
    private TextView tv_count;
    private TextView tv_follow;
    private TextView tv_roomnumber;
    private TextView tv_totalpoint;
    private RecyclerView rv_viewers;
    private RecyclerView rv_gift;
    private RecyclerView rv_msg;
    /**
     * Hearts animate here, and its touch listener is the gesture surface for likes and for both
     * swipe directions.
     */
    private PeriscopeLayout heartPL;
    private FrameLayout flymsgFL;
    private ImageView iv_openchat;
    private ImageView iv_contact;
    private ImageView iv_gift;
    private ImageView iv_private;
    private RelativeLayout privateRL;
    private TextView tv_unread;
    private ImageView iv_share;
    private ImageView iv_function;
    private ImageView iv_close_living;
    private LinearLayout editLL;
    private LinearLayout iconLL;
    private ImageView iv_flymsg;
    private ImageView iv_vip;
    private EditText et_msg;
    private TextView tv_send;
    private ImageView iv_laba;
    private LinearLayout totalpointLL;
    private LinearLayout numberLL;
    /**
     * Per-room red packets are added here by message 10; serviceredpackFL takes the server-wide
     * ones through message 12.
     */
    private RedPackFramLayout redpackFL;
    private ServiceRedPackFramLayout serviceredpackFL;
    /**
     * Holds the co-host GLSurfaceView at child index 0 while publishing; stopPublish1 removes that
     * index.
     */
    protected FrameLayout surfaceAFL1;
    protected ImageView iv_camera1;
    /**
     * Floating co-host window; startPublish1 positions and shows it, and stopPublish1 hides it
     * with GONE.
     */
    protected FrameLayout cameraFL;
    /**
     * Cover image for the room_top or room_bottom target, slid in from above or below during a
     * vertical swipe. Every cover method checks it for null first.
     */
    private ImageView iv_cover;
    /**
     * Shows or hides the contact button, whose click ends the co-host session through
     * finishLianMai. GONE frees the button's layout space, unlike toggleUnread.
     */
    protected void enableContact(boolean enable) {
        iv_contact.setVisibility(enable?View.VISIBLE:View.GONE);
    }
    protected void enableShare(boolean enable) {
        iv_share.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected void enableAnchorMore(boolean enable) {
        iv_function.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Unread badge for private chat. INVISIBLE keeps its space; message 18 sets it from the summed
     * count.
     */
    protected void toggleUnread(boolean enable) {
        tv_unread.setVisibility(enable ? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Starts with the input row open and the soft keyboard requested, the unread badge hidden, and
     * the contact button hidden until a co-host session begins.
     */
    @Override
    protected void initViews() {
        openEdit();
        toggleUnread(false);
        enableContact(false);
    }

    /**
     * Builds the shared frame before any subclass layout exists. It must call
     * super.setContentView, because this class's own override inflates into roombaseLL, which can
     * only be found after this inflation. Every lookup below depends on activity_baseroom.
     */
    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        super.setContentView(R.layout.activity_baseroom);
        roombaseLL = (LinearLayout) findViewById(R.id.roombaseLL);
        luxGiftView = (LuxGiftView) findViewById(R.id.luxGiftView);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        roommemberLL = (LinearLayout) findViewById(R.id.roommemberLL);
        iv_avatar = (XfermodeImageView) findViewById(R.id.iv_avatar);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_roomnumber = (TextView) findViewById(R.id.tv_roomnumber);
        tv_totalpoint = (TextView) findViewById(R.id.tv_totalpoint);
        rv_viewers = (RecyclerView) findViewById(R.id.rv_viewers);
        rv_gift = (RecyclerView) findViewById(R.id.rv_gift);
        rv_msg = (RecyclerView) findViewById(R.id.rv_msg);
        heartPL = (PeriscopeLayout) findViewById(R.id.heartPL);
        flymsgFL = (FrameLayout) findViewById(R.id.flymsgFL);
        iv_openchat = (ImageView) findViewById(R.id.iv_openchat);
        iv_contact = (ImageView) findViewById(R.id.iv_contact);
        iv_gift = (ImageView) findViewById(R.id.iv_gift);
        iv_private = (ImageView) findViewById(R.id.iv_private);
        privateRL = (RelativeLayout) findViewById(R.id.privateRL);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_function = (ImageView) findViewById(R.id.iv_function);
        iv_close_living = (ImageView) findViewById(R.id.iv_close_living);
        editLL = (LinearLayout) findViewById(R.id.editLL);
        iconLL = (LinearLayout) findViewById(R.id.iconLL);
        iv_flymsg = (ImageView) findViewById(R.id.iv_flymsg);
        iv_vip = (ImageView) findViewById(R.id.iv_vip);
        et_msg = (EditText) findViewById(R.id.et_msg);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_laba = (ImageView) findViewById(R.id.iv_laba);
        totalpointLL = (LinearLayout) findViewById(R.id.totalpointLL);
        numberLL = (LinearLayout) findViewById(R.id.numberLL);
        redpackFL = (RedPackFramLayout) findViewById(R.id.redpackFL);
        serviceredpackFL = (ServiceRedPackFramLayout) findViewById(R.id.serviceredpackFL);
        surfaceAFL1 = (FrameLayout) findViewById(R.id.surfaceAFL1);
        iv_camera1 = (ImageView) findViewById(R.id.iv_camera1);
        cameraFL = (FrameLayout) findViewById(R.id.cameraFL);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
    }

    /**
     * Loads a cover only when the URL differs from mCurrentCover, so repeated calls during a drag,
     * one per move event, do not reload the image. Empty URLs and a missing iv_cover are ignored,
     * and mCurrentCover changes only when a load is started.
     */
    protected void showCover(String cover){
        if (CommonUtil.isEmpty(cover)){
            return;
        }
        if (iv_cover == null){
            return;
        }
        if (CommonUtil.isEmpty(mCurrentCover) || !mCurrentCover.equals(cover)){
            Utils.showImage(this,iv_cover, cover);
            iv_cover.setVisibility(View.VISIBLE);
            mCurrentCover = cover;
        }
    }

    /**
     * Hides the cover without clearing mCurrentCover or resetting its translation.
     */
    protected void hideCover(){
        if (iv_cover!= null){
            iv_cover.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Per-frame step in pixels for the horizontal slide. afterOnCreate resets it to the display
     * height divided by 20, for example 96 on a display 1920 pixels tall.
     */
    private float stepX = 45;

    /**
     * Follows a horizontal drag live. A right drag (offx > 0) moves the overlay right only while
     * it is shown. A left drag moves it only while it is cleared, starting from the screen width
     * so the views come back in from the right edge. Example: width 1080, cleared, offx -300 gives
     * a translation of 780. A drag in the other direction returns without moving anything, and an
     * offx of 0 places the views at 0.
     */
    private void setViewsTranslationX(float offx){
        float translationx = 0;
        int screenwidth = CommonUtil.getDisplayMetrics(this).widthPixels;
        if(offx > 0){
            if (isViewsClear){
                return;
            }else{
                translationx = offx;
            }
        }else if(offx < 0){
            if (!isViewsClear){
                return;
            }else{
                translationx = screenwidth + offx;
            }
        }
        // The same translation goes to each of these nine views, so they move as one block.
        roommemberLL.setTranslationX(translationx);
        totalpointLL.setTranslationX(translationx);
        rv_gift.setTranslationX(translationx);
        rv_msg.setTranslationX(translationx);
        iv_openchat.setTranslationX(translationx);
        iv_gift.setTranslationX(translationx);
        privateRL.setTranslationX(translationx);
        iv_share.setTranslationX(translationx);
        iv_function.setTranslationX(translationx);
    }

    /**
     * 逐帧完成视图在x轴上的移出或移回
     * @param offx
     */
    private void completeViewsTranslationX(float offx){
        // Each call moves offx one stepX further toward plus or minus the screen width, applies
        // it, and reposts itself as message 26 one millisecond later, so the handler animates the
        // rest of the slide. Example: width 1080, stepX 96, released at offx 400. The steps are
        // 496, 592, ... 976, 1072, then a clamp to 1080; the translation becomes 1080,
        // isViewsClear is set and nothing more is posted. A left release at -400 while cleared
        // runs to -1080, which gives translation 0 and clears the flag.
        float translationx = 0;
        int screenwidth = CommonUtil.getDisplayMetrics(this).widthPixels;
        if(offx > 0){
            if (isViewsClear){
                return;
            }else{
                offx += stepX;
                if (offx > screenwidth){
                    offx = screenwidth;
                }
                translationx = offx;
            }
        }else if(offx < 0){
            if (!isViewsClear){
                return;
            }else{
                offx -= stepX;
                if (offx < -screenwidth){
                    offx = -screenwidth;
                }
                translationx = screenwidth+offx;
            }
        }
        roommemberLL.setTranslationX(translationx);
        totalpointLL.setTranslationX(translationx);
        rv_gift.setTranslationX(translationx);
        rv_msg.setTranslationX(translationx);
        iv_openchat.setTranslationX(translationx);
        iv_gift.setTranslationX(translationx);
        privateRL.setTranslationX(translationx);
        iv_share.setTranslationX(translationx);
        iv_function.setTranslationX(translationx);
        // The cleared flag flips only at the two end positions. A slide in progress therefore
        // keeps the state it started from, and the direction guards above keep passing on every
        // step.
        if (translationx == 0){
            isViewsClear = false;
        }else if (translationx == screenwidth){
            isViewsClear = true;
        }
        // The clamps above make the end value exactly equal to the width, and that equality is
        // what stops the loop.
        if (Math.abs(offx) != screenwidth) {
            Message message = new Message();
            message.what = 26;
            message.obj = offx;
            mHandler.sendMessageDelayed(message, 1);
        }
    }

    /**
     * Slides the overlay back to where the drag started when the release was too short or too
     * slow. offx moves toward 0 by stepX per frame through message 27. Example: width 1080, stepX
     * 96, cleared, released at -150. The next value is -54, giving a translation of 1026; then 42
     * clamps to 0, the translation is 1080, and nothing more is posted. The post comes before the
     * views move, but the posted step runs on the main thread only after this call returns.
     */
    private void restoreViewsTranslationX(float offx) {
        float translationx = 0;
        if (offx > 0) {
            if (isViewsClear) {
                return;
            } else {
                offx -= stepX;
                if (offx < 0) {
                    offx = 0;
                }
                translationx = offx;
            }
        } else if (offx < 0) {
            if (!isViewsClear) {
                return;
            } else {
                offx += stepX;
                if (offx > 0) {
                    offx = 0;
                }
                int screenwidth = CommonUtil.getDisplayMetrics(this).widthPixels;
                translationx = screenwidth + offx;
            }
        }
        if (Math.abs(offx) != 0) {
            Message message = new Message();
            message.what = 27;
            message.obj = offx;
            mHandler.sendMessageDelayed(message, 1);
        }
        roommemberLL.setTranslationX(translationx);
        totalpointLL.setTranslationX(translationx);
        rv_gift.setTranslationX(translationx);
        rv_msg.setTranslationX(translationx);
        iv_openchat.setTranslationX(translationx);
        iv_gift.setTranslationX(translationx);
        privateRL.setTranslationX(translationx);
        iv_share.setTranslationX(translationx);
        iv_function.setTranslationX(translationx);
    }


    /**
     * Stores the top cover URL and asks the handler (message 23) to pass it to Utils.preLoad on
     * the main thread. Empty URLs are ignored.
     */
    private void setTopCover(String cover) {
        if (!CommonUtil.isEmpty(cover)) {
            mTopCover = cover;
            mHandler.sendEmptyMessage(23);
        }
    }

    /**
     * Bottom-cover counterpart of setTopCover, through message 24.
     */
    private void setBottomCover(String cover){
        if (!CommonUtil.isEmpty(cover)){
            mBottomCover = cover;
            mHandler.sendEmptyMessage(24);
        }
    }

    /**
     * Per-frame step in pixels for the cover slide. afterOnCreate resets it to the display width
     * divided by 20, for example 54 on a display 1080 pixels wide.
     */
    private float stepY = 65;

    /**
     * 设置封面的y方向位移量
     * @param offy
     */
    private void setCoverTranslationY(float offy){
        // Places the cover for a live vertical drag; H is the display height minus the status bar.
        // A pull down (offy > 0) shows the top cover at -H + offy, so it enters from above. A pull
        // up shows the bottom cover at H + offy, entering from below, and offy 0 parks it at H,
        // just below the screen. Example: H 1800, pulled down 300, gives a translation of -1500. A
        // translation of exactly 0 sets the view INVISIBLE. MODE_PLAY returns early, so the
        // broadcasting side cannot swipe.
        if (iv_cover == null){
            return;
        }
        if (getMode() == MODE_PLAY){
            return;
        }
        float screenheight = CommonUtil.getDisplayMetrics(this).heightPixels - CommonUtil.getStatusBarHeight(this);
        float translationy;
        if(offy > 0){
            translationy = (-screenheight + offy);
            showCover(mTopCover);
        }else if(offy < 0){
            translationy = (screenheight + offy);
            showCover(mBottomCover);
        }else{
            translationy = screenheight;
        }
        if(translationy!=0){
            iv_cover.setVisibility(View.VISIBLE);
        }else{
            iv_cover.setVisibility(View.INVISIBLE);
        }
        iv_cover.setTranslationY(translationy);
    }

    /**
     * 逐帧完成封面在y轴上的切换
     * @param offy
     */
    private void completeCoverTranslationY(float offy){
        // Finishes a committed vertical swipe. offy moves one stepY toward plus or minus H on each
        // frame, through message 20 one millisecond apart, until the translation reaches 0.
        // Message 22 then carries the final offy after 10 ms to onCoverTranslationYFinish.
        // Example: H 1800, stepY 54, released at 700. The steps are 754, 808, ... 1780, then a
        // clamp to 1800; the translation is 0 and message 22 with 1800 leads to onMoveDown. Unlike
        // setCoverTranslationY, this leaves the cover VISIBLE at 0.
        if (iv_cover == null){
            return;
        }
        if (getMode() == MODE_PLAY){
            return;
        }
        float translationy = 0;
        float screenheight = CommonUtil.getDisplayMetrics(this).heightPixels - CommonUtil.getStatusBarHeight(this);
        if(offy > 0){
            offy += stepY;
            if (offy > screenheight){
                offy = screenheight;
            }
            translationy = (-screenheight + offy);
        }else if(offy < 0){
            offy -= stepY;
            if (offy < -screenheight){
                offy = -screenheight;
            }
            translationy = (+screenheight+offy);
        }

        iv_cover.setTranslationY(translationy);
        if(translationy!=0){
            iv_cover.setVisibility(View.VISIBLE);
            Message message = new Message();
            message.what = 20;
            message.obj = offy;
            mHandler.sendMessageDelayed(message, 1);
        }else{
            Message message = new Message();
            message.what = 22;
            message.obj = offy;
            mHandler.sendMessageDelayed(message, 10);
        }
    }

    /**
     * Pulls the cover back after a short or slow vertical swipe. offy moves toward 0 by stepY and
     * is reposted as message 21 while it is nonzero. Each step is drawn by setCoverTranslationY,
     * which parks the cover at H once offy is 0. Example: released at 200 with stepY 54 gives 146,
     * 92, 38, then 0. The step that produces 0 still posts once; the call that then receives 0
     * posts nothing.
     */
    private void restoreCoverTranslationY(float offy){
        if (iv_cover == null){
            return;
        }
        if (getMode() == MODE_PLAY){
            return;
        }
        if (offy != 0){
            if(offy > 0){
                offy -= stepY;
                if (offy < 0){
                    offy = 0;
                }
            }else if(offy < 0){
                offy += stepY;
                if (offy > 0){
                    offy = 0;
                }
            }
            Message message = new Message();
            message.what = 21;
            message.obj = offy;
            mHandler.sendMessageDelayed(message, 1);
        }
        setCoverTranslationY(offy);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, roombaseLL, false);
        roombaseLL.addView(view);
    }

    @Override
    protected void onSetListener() {
        iv_close_living.setOnClickListener(this);
        iv_openchat.setOnClickListener(this);
        iv_contact.setOnClickListener(this);
        iv_gift.setOnClickListener(this);
        iv_private.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_function.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_laba.setOnClickListener(this);
        iv_flymsg.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        totalpointLL.setOnClickListener(this);
        iv_shop.setOnClickListener(this);
        iv_camera1.setOnClickListener(this);
        // When linear1's bottom edge moves down between two layouts, the input row is closed and
        // the keyboard hidden.
        linear1.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ((bottom - oldBottom > 0)) {
                    closeEdit();
                }
            }
        });
        // Returning true for Enter claims the editor action, so Enter sends nothing; messages go
        // out only through tv_send.
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // Pages the viewer row when it comes to rest. Reaching the last item asks for page size /
        // pageSize + 1: with 23 items and pageSize 10 that is page 3, and getUserList trims the
        // list to 20 before appending. Resting at the first item reloads page 1, which empties the
        // list first. When all items fit on screen, both checks can fire in one event;
        // mUserListAsked keeps only the later reply.
        rv_viewers.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滑动
                    if (((RecyclerView) recyclerView).getLastCompleteVisiblePosition() == (recyclerView.getAdapter().getItemCount() - 1)) {//滑到最底部
                        int size = mUsers.size();
                        pageNo = size / pageSize + 1;
                        getUserList();
                    }
                    if (((RecyclerView) recyclerView).getFirstCompleteVisiblePosition() == 0) {//滑到最顶部
                        pageNo = 1;
                        getUserList();
                    }
                }
            }
        });
        heartPL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until room info has arrived, every touch is consumed and ignored, since the
                // handlers below read mRoomInfo.
                if (mRoomInfo == null) {
                    return true;
                }
                switch (event.getAction()) {
                    // A touch while editing only closes the editor, and returning false on DOWN
                    // means the rest of that gesture is not delivered here. Otherwise the start
                    // point and time are recorded and both axis flags are reset. A DOWN inside
                    // rv_msg also returns false, so a gesture that starts over the message list is
                    // not tracked here.
                    case MotionEvent.ACTION_DOWN:
                        if (isOpenEdit) {
                            closeEdit();
                            return false;
                        }
                        downX = event.getX();
                        downY = event.getY();
                        downTime = CommonUtil.getCurrentMS();
                        moved = false;
                        movedX = false;
                        return !CommonUtil.isTouchInView(rv_msg, event);
                    // The axis is chosen once per gesture, at the first move with any offset. A
                    // mostly horizontal move selects movedX. A mostly vertical move selects moved
                    // only if the room has a target in that direction (room_bottom for upward,
                    // room_top for downward); otherwise it falls back to horizontal. Example: a
                    // first move with dx 5 and dy -20 and an empty room_bottom sets movedX. A move
                    // with both offsets 0 leaves both flags off until the next one.
                    case MotionEvent.ACTION_MOVE:
                        float offx = event.getX() - downX;
                        float offy = event.getY() - downY;
                        if(Math.abs(offx) > Math.abs(offy) && !movedX && !moved){
                            movedX = true;
                            moved = false;
                        }else if(Math.abs(offx) <= Math.abs(offy) && !movedX && !moved){
                            if (offy < 0) {
                                if (!CommonUtil.isEmpty(mRoomInfo.getRoom_bottom())) {
                                    moved = true;
                                    movedX = false;
                                }else{
                                    movedX = true;
                                    moved = false;
                                }
                            } else if (offy > 0) {
                                if (!CommonUtil.isEmpty(mRoomInfo.getRoom_top())) {
                                    moved = true;
                                    movedX = false;
                                }else{
                                    movedX = true;
                                    moved = false;
                                }
                            }
                        }
                        // During a vertical drag the cover follows only on a side that has a
                        // target. Crossing back past the start point toward a side without one
                        // leaves the cover where it was.
                        if (moved) {
                            if (offy < 0) {
                                if (!CommonUtil.isEmpty(mRoomInfo.getRoom_bottom())) {
                                    setCoverTranslationY(offy);
                                }
                            } else if (offy > 0) {
                                if (!CommonUtil.isEmpty(mRoomInfo.getRoom_top())) {
                                    setCoverTranslationY(offy);
                                }
                            }
                        }
                        if (movedX){
                            setViewsTranslationX(offx);
                        }
                        break;
                    // On release, a vertical drag commits when it went beyond MOVE_OFF or moved
                    // faster than 3.5 pixels per millisecond; otherwise it springs back. Example:
                    // on a display 1920 pixels tall MOVE_OFF is 640. A drag of 300 pixels in 60 ms
                    // is 5 px/ms and commits; 300 pixels in 200 ms is 1.5 px/ms and restores.
                    case MotionEvent.ACTION_UP:
                        float offupx = event.getX() - downX;
                        float offupy = event.getY() - downY;
                        long uptime = CommonUtil.getCurrentMS();
                        long offtime = uptime - downTime;
                        if (moved) {
                            if ((offupy > MOVE_OFF) || ((double) offupy / offtime > 3.5)) {
                                completeCoverTranslationY(offupy);
                            } else if ((offupy < -MOVE_OFF) || ((double) offupy / offtime < -3.5)) {
                                completeCoverTranslationY(offupy);
                            } else {
                                restoreCoverTranslationY(offupy);
                            }
                        }
                        // A release within 10 pixels of the start on both axes is a tap. In
                        // MODE_WATCH, a tap over iv_camera1 triggers that button's click, because
                        // this layer receives the touch; any other tap sends a like through
                        // dianZan. In other modes the tap only adds a local heart.
                        if (Math.abs(offupx) < 10 && Math.abs(offupy) < 10) {
                            if (getMode() == MODE_WATCH) {
                                if (CommonUtil.isTouchInView(iv_camera1, event)) {
                                    iv_camera1.callOnClick();
                                } else {
                                    dianZan(mRoomInfo.getUserid(), getRoomNumber());
                                }
                            } else {
                                heartPL.addHeart();
                            }
                        }
                        // A horizontal release uses the same rule with MOVE_OFF_X, the width
                        // divided by 3.5: about 308.6 pixels on a display 1080 pixels wide.
                        if (movedX) {
                            if ((offupx > MOVE_OFF_X) || ((double) offupx / offtime > 3.5)) {
                                completeViewsTranslationX(offupx);
                            } else if ((offupx < -MOVE_OFF_X) || ((double) offupx / offtime < -3.5)) {
                                completeViewsTranslationX(offupx);
                            } else {
                                restoreViewsTranslationX(offupx);
                            }
                        }
                        break;

                }
                // MOVE, UP and every other action after DOWN are claimed.
                return true;
            }
        });
        // msgListIdle is read by message 3, which scrolls to the newest message only while the
        // user is not scrolling the list.
        rv_msg.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    msgListIdle = true;
                } else {
                    msgListIdle = false;
                }
            }

            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Called through message 22 when a committed cover swipe ends. A positive final offset (pulled
     * down, top cover) goes to onMoveDown; zero or negative goes to onMoveUp.
     */
    protected void onCoverTranslationYFinish(float offy){
        if (offy > 0){
            onMoveDown();
        }else {
            onMoveUp();
        }
    }

    /**
     * Empty hook for subclasses, run on the main thread once a downward swipe has brought the top
     * cover to its end position.
     */
    protected void onMoveDown(){

    }
    /**
     * Empty hook for subclasses, run on the main thread once an upward swipe has brought the
     * bottom cover to its end position.
     */
    protected void onMoveUp(){

    }

    /**
     * Forwards the lifecycle call to the gift animation view and, while this device publishes a
     * co-host stream, to mPublisher1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        luxGiftView.onResume();
        if (is1Living) {
            mPublisher1.onResume();
        }
    }

    /**
     * Mirrors onResume: the streamer is paused only while is1Living.
     */
    @Override
    protected void onPause() {
        super.onPause();
        luxGiftView.onPause();
        if (is1Living) {
            mPublisher1.onPause();
        }
    }

    /**
     * Builds the co-host streamer before the activity view exists, and only outside MODE_PLAY; in
     * MODE_PLAY mPublisher1 stays null and co-host playback uses getPublisher(). The streamer uses
     * 480 for preview and target resolution, 15 fps, and audio at 44100 Hz and 48 kbps, with this
     * activity as its info and error listener.
     */
    @Override
    protected void beforeOnCreate(Bundle savedInstanceState) {
        super.beforeOnCreate(savedInstanceState);
        if (getMode() != MODE_PLAY) {
            mPublisher1 = new KSYAgoraStreamer(this);
            mPublisher1.setPreviewResolution(480, 0);
            mPublisher1.setTargetResolution(480, 0);
            mPublisher1.setPreviewFps(15);
            mPublisher1.setTargetFps(15);
            mPublisher1.setVideoKBitrate(600, 800, 400);
            mPublisher1.setAudioSampleRate(44100);
            mPublisher1.setAudioKBitrate(48);
            mPublisher1.setEncodeMethod(3);
            mPublisher1.setRotateDegrees(0);
            mPublisher1.setCameraFacing(1);
            mPublisher1.setFrontCameraMirror(true);
            // Installs the beauty filter, then tunes the first filter in the chain. Grind and
            // whiten are multiplied by 1.0 and so keep their defaults; ruddy drops to 30 percent
            // of its default. Each ratio is touched only if the filter reports support for it.
            mPublisher1.getImgTexFilterMgt().setFilter(mPublisher1.getGLRender(), ImgTexFilterMgt.KSY_FILTER_BEAUTY_PRO);
            ImgFilterBase ft = mPublisher1.getImgTexFilterMgt().getFilter().get(0);
            if (ft.isGrindRatioSupported())
                ft.setGrindRatio(ft.getGrindRatio() * 1.0f);
            if (ft.isWhitenRatioSupported())
                ft.setWhitenRatio(ft.getWhitenRatio() * 1.0f);
            if (ft.isRuddyRatioSupported())
                ft.setRuddyRatio(ft.getRuddyRatio() * 0.3f);

            mPublisher1.setOnInfoListener(this);
            mPublisher1.setOnErrorListener(this);
        }
    }

    /**
     * During a co-host session, volume keys change the system music stream and then copy the new
     * level to the streamer as a ratio from 0 to 1. Example: maximum 15 and current 9 give 0.6. In
     * MODE_WATCH the session is this device's own mPublisher1 while is1Living; in any other mode
     * it is getPublisher() while is1Watching. Returning true stops further handling; other keys,
     * and volume keys outside a session, go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getMode() == MODE_WATCH) {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    && (mPublisher1 != null) && is1Living) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0);
                float streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mPublisher1.setSpeakerphoneVolume(streamVolume / streamMax);
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    && (mPublisher1 != null) && is1Living) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 0);
                float streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mPublisher1.setSpeakerphoneVolume(streamVolume / streamMax);
                return true;
            }
        } else {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    && (getPublisher() != null) && is1Watching) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0);
                float streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                getPublisher().setSpeakerphoneVolume(streamVolume / streamMax);
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    && (getPublisher() != null) && is1Watching) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 0);
                float streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                getPublisher().setSpeakerphoneVolume(streamVolume / streamMax);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*************************************
     * 启动某一路直播
     *************************************/
    private String mPushAddress1;
    /**
     * Preview surface created for each session by startPublish1 and dropped by stopPublish1.
     */
    protected GLSurfaceView mGLView1;
    /**
     * Co-host streamer; null in MODE_PLAY. Every caller in this file reaches it behind is1Living,
     * a null check, or a message that only startPublish1 posts.
     */
    private KSYAgoraStreamer mPublisher1;
    private boolean moved;//是否移动

    public void setPushAddress1(String addr1) {
        mPushAddress1 = addr1;
    }

    /**
     * Starts publishing the camera for a co-host session. Each permission check with source 0 may
     * return early. When that permission is later granted, onCameraPermission or
     * onRecordAudioPermission calls back with source 0, so this method reruns and checks both
     * permissions again in order.
     */
    protected void startPublish1() {
        if (!checkCameraPermission(0)) {
            return;
        }
        if (!checkRecordAudioPermission(0)) {
            return;
        }
        // Positions the floating window: x is 95 percent of the width minus 120 dp, and y is half
        // the screen height. Example: width 1080 at density 3 gives 1026 - 360 = 666 pixels.
        cameraFL.setTranslationX((float) (CommonUtil.getDisplayMetrics(this).widthPixels * 0.95 - CommonUtil.dip2px(120, this)));
        cameraFL.setTranslationY((float) (CommonUtil.getScreenHeight(this) * 0.5));
        cameraFL.setVisibility(View.VISIBLE);
        mGLView1 = new GLSurfaceView(this);
        mPublisher1.setDisplayPreview(mGLView1);
        // Inserted at index 0, which stopPublish1 relies on. The z-order calls make the preview
        // surface draw above the window.
        surfaceAFL1.addView(mGLView1, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mGLView1.setZOrderOnTop(true);
        mGLView1.setZOrderMediaOverlay(true);
        mPublisher1.startCameraPreview();
        // Message 25 sets up the RTC layout and joins the session 200 ms after the preview starts.
        mHandler.sendEmptyMessageDelayed(25, 200);
        iv_camera1.setVisibility(View.VISIBLE);
        is1Living = true;
    }

    /**
     * A granted result for source 0 retries startPublish1. A denial shows the tip and ends the
     * co-host request with finishLianMai. Granted results for other sources do nothing here.
     */
    @Override
    public void onCameraPermission(int source, boolean result) {
        if (result) {
            if (source == 0) {
                startPublish1();
            }
        } else {
            showPermissionTip("请在系统设置中开启星河App的拍照权限");
            finishLianMai();
        }
    }

    @Override
    public void onRecordAudioPermission(int source, boolean result) {
        if (result) {
            if (source == 0) {
                startPublish1();
            }
        } else {
            showPermissionTip("请在系统设置中开启星河App的录音权限");
            finishLianMai();
        }
    }

    /**
     * Created on first use and reused; only the tip text changes between the camera case and the
     * microphone case.
     */
    private TipDialog mPermissionTip;

    private void showPermissionTip(String tip) {
        if (mPermissionTip == null) {
            mPermissionTip = new TipDialog(this);
            mPermissionTip.setTitle("温馨提示");
            mPermissionTip.setConfirm("知道了");
        }
        mPermissionTip.setTip(tip);
        mPermissionTip.show();
    }

    /**
     * Tears down co-host publishing. is1Living is cleared first, and startPlay resumes the main
     * playback that message 25 stopped. The view removed at index 0 is the one startPublish1
     * inserted. Callers in this file check is1Living first, since mPublisher1 is null in
     * MODE_PLAY.
     */
    protected void stopPublish1() {
        is1Living = false;
        startPlay();
        mPublisher1.stopRTC();
        mPublisher1.stopCameraPreview();
        surfaceAFL1.removeViewAt(0);
        cameraFL.setVisibility(View.GONE);
        mGLView1 = null;
    }

    private View mLoadingView1;

    protected void setLoadingView1(View view) {
        this.mLoadingView1 = view;
    }

    private String mPullAddress1;
    /**
     * is1Living means this device publishes its camera in a co-host session (set by
     * startPublish1). is1Watching means the MODE_PLAY side has joined the RTC session to receive a
     * co-host (set by startPlay1).
     */
    protected boolean is1Living = false, is1Watching = false;

    public void setPullAddress1(String addr1) {
        this.mPullAddress1 = addr1;
    }

    /**
     * Only MODE_PLAY joins here. The main picture fills the frame, and the sub picture sits 60
     * percent across and 50 percent down at 35 percent size. The RTC session is named by the room
     * number, and the speaker volume starts at the system music level as a ratio. Other modes do
     * nothing.
     */
    protected void startPlay1() {
        if (getMode() == MODE_PLAY) {
            getPublisher().setRTCMainScreenRect(0f, 0f, 1f, 1f, 2);
            getPublisher().setRTCSubScreenRect(0.6f, 0.5f, 0.35f, 0.35f, 2);
            getPublisher().setRTCMainScreen(1);
            getPublisher().startRTC(getRoomNumber());
            is1Watching = true;
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            float streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            getPublisher().setSpeakerphoneVolume(streamVolume / streamMax);
            is1Watching = true;
        }
    }

    /**
     * Leaves the RTC session on getPublisher(); callers check is1Watching first.
     */
    protected void stopPlay1() {
        getPublisher().stopRTC();
        is1Watching = false;
    }

    /**
     * Registers for EventBus events (paired with onDestroy), builds the message and viewer lists,
     * then derives gesture values from the display. Example on 1080 by 1920: MOVE_OFF 640,
     * MOVE_OFF_X about 308.6, stepX 96, stepY 54. mGiftList starts from the stored list while
     * getAllGiftList refreshes it. mAdminList must exist before getAdminList's reply clears and
     * fills it.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initUserList();
        initMsgList();
        MOVE_OFF = (CommonUtil.getDisplayMetrics(this).heightPixels) / 3;
        MOVE_OFF_X = (CommonUtil.getDisplayMetrics(this).widthPixels) / 3.5f;
        stepX = CommonUtil.getDisplayMetrics(this).heightPixels / 20;
        stepY = CommonUtil.getDisplayMetrics(this).widthPixels / 20;
        getAllGiftList();
        mGiftList = App.getApp().getGiftListFromPreference();
        mAdminList = new ArrayList<>();
        getAdminList();
        calculUnread();
        tv_time.setText(CommonUtil.getCurrentDate("yyyy-MM-dd"));
    }

    /**
     * Releases the lux view and the EventBus registration and leaves a receiving RTC session. It
     * removes every pending handler message, so cover and slide loops, gift removals and dialogs
     * do not run after destruction. The user info dialog was registered separately in
     * showUserInfo, so it is unregistered here as well.
     */
    @Override
    public void onDestroy() {
        luxGiftView.release();
        EventBus.getDefault().unregister(this);
        if (is1Watching) {
            stopPlay1();
        }
        if (getMode() == MODE_WATCH) {
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mUserInfoDialog != null) {
            EventBus.getDefault().unregister(mUserInfoDialog);
        }
        super.onDestroy();
    }

    /**
     * Most buttons act only while the anchor is in the room (isZhuboIn). For the avatar, follow
     * and points buttons, a tap while the editor is open only closes it. The shop, contact, more
     * and close buttons work regardless.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_camera1:
                if (is1Living) {
                    mPublisher1.switchCamera();
                }
                break;
            case R.id.iv_avatar:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                        break;
                    }
                    showViewerInfo(mRoomInfo.getUserid());
                }
                break;
            // Marks the room as followed and redraws the header right after calling focusRoomer,
            // without waiting for its outcome.
            case R.id.tv_follow:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                        break;
                    }
                    focusRoomer();
                    mRoomInfo.setIsfav("1");
                    notifyZhuboInfo();
                }
                break;
            case R.id.totalpointLL:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                        break;
                    }
                    showContributionListDialog();
                }
               break;
            case R.id.iv_shop:
                showDynamicListDialog();
                break;
            case R.id.iv_openchat:
                if (isZhuboIn) {
                    openEdit();
                }
                break;
            case R.id.iv_contact:
                finishLianMai();
                break;
            case R.id.iv_gift:
                if (isZhuboIn) {
                    showGiftDialog(mRoomInfo.getUserid());
                }
                break;
            case R.id.iv_private:
                if (isZhuboIn) {
                    showConversationDialog();
                }
                break;
            case R.id.iv_share:
                if (isZhuboIn) {
                    showShareDialog();
                }
                break;
            case R.id.iv_function:
                showAnchorMorePop();
                break;
            case R.id.iv_close_living:
                onClickClose();
                break;
            // The selected state is the fly-message switch that sendText reads.
            case R.id.iv_flymsg:
                if (isZhuboIn) {
                    iv_flymsg.setSelected(!iv_flymsg.isSelected());
                }
                break;
            case R.id.tv_send:
                if (isZhuboIn) {
                    sendText();
                }
                break;
            case R.id.iv_laba:
                if (isZhuboIn) {
                    sendLaba();
                }
                break;
        }
    }

    /**
     * Toggled by the dynamic list dialog's show and dismiss, so calls come in pairs and the flag
     * tracks whether the video is shrunk.
     */
    private boolean isSmall = false;
    /**
     * Hides the header counters and shrinks the video container to 35 percent of the screen in
     * each dimension, centred with translationX; the next call restores full size. Example: width
     * 1080 gives a width of 378 and a translation of (1080 - 378) / 2 = 351. MODE_PLAY resizes
     * getSurfaceAFL and also records the new size with setOriginalWH; other modes resize getVVFL.
     */
    private void changeViewSize(){
        isSmall = !isSmall;
        if (isSmall) {
            rv_viewers.setVisibility(View.INVISIBLE);
            totalpointLL.setVisibility(View.INVISIBLE);
            numberLL.setVisibility(View.INVISIBLE);
            tv_time.setVisibility(View.INVISIBLE);
        } else {
            rv_viewers.setVisibility(View.VISIBLE);
            totalpointLL.setVisibility(View.VISIBLE);
            numberLL.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);

        }
        if (getMode() == MODE_PLAY) {
            InspectFrameLayout fl = getSurfaceAFL();
            ViewGroup.LayoutParams lp = fl.getLayoutParams();
            if (isSmall){
                lp.height = (int) (CommonUtil.getScreenHeight(this) * 0.35f);
                lp.width = (int) (CommonUtil.getDisplayMetrics(this).widthPixels * 0.35f);
                fl.setTranslationX((CommonUtil.getDisplayMetrics(this).widthPixels - lp.width)/2);
            }else{
                lp.height = CommonUtil.getScreenHeight(this);
                lp.width = CommonUtil.getDisplayMetrics(this).widthPixels;
                fl.setTranslationX(0);
            }
            fl.setLayoutParams(lp);
            fl.setOriginalWH(lp.width, lp.height);
        } else {
            FrameLayout ijkv = getVVFL();
            ViewGroup.LayoutParams lp = ijkv.getLayoutParams();
            if (isSmall){
                lp.height = (int) (CommonUtil.getScreenHeight(this) * 0.35f);
                lp.width = (int) (CommonUtil.getDisplayMetrics(this).widthPixels * 0.35f);
                ijkv.setTranslationX((CommonUtil.getDisplayMetrics(this).widthPixels - lp.width)/2);
            }else{
                lp.height = CommonUtil.getScreenHeight(this);
                lp.width = CommonUtil.getDisplayMetrics(this).widthPixels;
                ijkv.setTranslationX(0);
            }
            ijkv.setLayoutParams(lp);
        }
    }

    protected void onClickClose() {

    }

    /**
     * The listener is set once, when the dialog is created; the user id is refreshed from
     * mRoomInfo on every open.
     */
    private void showDynamicListDialog() {
        if (mDynamicListDialog == null) {
            mDynamicListDialog = new DynamicListDialog(this);
            mDynamicListDialog.setListener(new DynamicListDialog.Listener() {
                @Override
                public void onShow() {
                    changeViewSize();
                }

                @Override
                public void onDismiss() {
                    changeViewSize();
                }
            });
        }
        mDynamicListDialog.setUserid(mRoomInfo.getUserid());
        mDynamicListDialog.show();
    }

    /**
     * Shows the input row in place of the icon row and raises the keyboard. isOpenEdit makes the
     * next tap on many views close the editor instead of acting.
     */
    private void openEdit() {
        editLL.setVisibility(View.VISIBLE);
        iconLL.setVisibility(View.GONE);
        et_msg.requestFocus();
        showSoftInput(et_msg);
        isOpenEdit = true;
    }

    /**
     * Reverse of openEdit.
     */
    private void closeEdit() {
        hideSoftInput();
        editLL.setVisibility(View.GONE);
        iconLL.setVisibility(View.VISIBLE);
        isOpenEdit = false;
    }


    /**
     * Asks the server for the room (action get_room_info with the room number and token) behind a
     * progress indicator. Gson parses the reply into RoomInfo. A network error or a parse failure
     * ends in onGetRoomInfoFailure, which closes the activity.
     */
    protected void connectToRoom() {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_room_info");
        params.add("roomnumber", getRoomNumber());
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                onGetRoomInfoFailure();
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<RoomInfo>() {
                    }.getType();
                    RoomInfo responseResult = gson.fromJson(responseInfo, type);
                    onGetRoomInfo(responseResult);
                } catch (Exception e) {
                    LogDebug.e(e);
                    onGetRoomInfoFailure();
                }
            }
        });
    }

    /**
     * Removes the progress indicator, shows a short toast and finishes; subclasses may override.
     */
    protected void onGetRoomInfoFailure() {
        dismissBbProgress();
        showToastShort("获取直播间信息失败");
        finish();
    }

    /**
     * The anchor counts as present when the room has no end time, and always in MODE_PLAY.
     * blocklevel "0" joins normally, "1" shows the kick-out tip, and "2" or any other value joins
     * muted with canSendMsg false. Joining posts message 0 first, so the subclass gets the room on
     * the main thread. It then redraws the header, connects to the room service with the user's
     * credentials, loads the viewers and prepares the covers.
     */
    private void onGetRoomInfo(RoomInfo roomInfo) {
        dismissBbProgress();
        if (roomInfo == null) {
            onGetRoomInfoFailure();
            return;
        }
        mRoomInfo = roomInfo;
        if (CommonUtil.isEmpty(roomInfo.getEndtime())) {
            isZhuboIn = true;
        } else {
            isZhuboIn = false;
        }
        if (getMode() == MODE_PLAY){
            isZhuboIn = true;
        }
        switch (roomInfo.getBlocklevel()) {
            case "0":
                mHandler.sendEmptyMessage(0);
                notifyZhuboInfo();
                setRoomAddress(NetConfig.ROOM_SERVER + getRoomNumber());
                connectToService(App.getApp().getUserInfo().getNickName(), App.getApp().getUserInfo().getToken(), App.getApp().getUserInfo().getUserNumber(), App.getApp().getUserInfo().getUserid());
                getUserList();
                getTopAndBottomCover();
                break;
            case "1"://封
                kickOut();
                break;
            case "2"://禁
            default:
                showToastShort("您已被禁言");
                canSendMsg = false;
                mHandler.sendEmptyMessage(0);
                notifyZhuboInfo();
                setRoomAddress(NetConfig.ROOM_SERVER + getRoomNumber());
                connectToService(App.getApp().getUserInfo().getNickName(), App.getApp().getUserInfo().getToken(), App.getApp().getUserInfo().getUserNumber(), App.getApp().getUserInfo().getUserid());
                getUserList();
                getTopAndBottomCover();
                break;
        }
    }

    /**
     * Whether a target exists is decided by room_top and room_bottom, but the image comes from the
     * matching upload cover field through NetConfig.getCover.
     */
    private void getTopAndBottomCover(){
        if (!CommonUtil.isEmpty(mRoomInfo.getRoom_top())){
            setTopCover(NetConfig.getCover(mRoomInfo.getRoom_top_upload_cover()));
        }
        if (!CommonUtil.isEmpty(mRoomInfo.getRoom_bottom())){
            setBottomCover(NetConfig.getCover(mRoomInfo.getRoom_bottom_upload_cover()));
        }
    }

    /**
     * Fetches up to 1000 gifts from page 0. A successful, non-empty reply is saved to preferences
     * and replaces mGiftList; an empty list or any failure keeps the current one. Gift names in
     * banners come from this list.
     */
    private void getAllGiftList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().interfaceapi("gift/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                super.onException(exception);
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    GiftListResponse response = gson.fromJson(responseInfo, GiftListResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<GiftListResponse.Gift> gifts = response.getData();
                        if (!CommonUtil.isEmpty(gifts)) {
                            App.getApp().saveGiftListToPreference(gifts);
                            mGiftList = gifts;
                        }
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * Empty hook, called by message 0 on the main thread once room info has been stored.
     */
    protected void onGetRoomInfoSuccess(RoomInfo data) {

    }

    /**
     * Stores the count for message 2, which writes it to tv_count on the main thread.
     */
    private void notifyViewerCount(String number) {
        mViewerCount = number;
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Message 9 redraws the header from mRoomInfo.
     */
    private void notifyZhuboInfo() {
        mHandler.sendEmptyMessage(9);
    }

    /**
     * Empty hook, run on the main thread when this user's own welcome arrives.
     */
    protected void onConnectedToRoom() {

    }

    /**
     * Horizontal viewer row backed by mUsers.
     */
    private void initUserList() {
        mUsers = new ArrayList<>();
        mViewersAdapter = new ViewerListAdapter(this, mUsers);
        rv_viewers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_viewers.setAdapter(mViewersAdapter);
    }

    /**
     * Requests one page of viewers. mUserListAsked is incremented inside the synchronized body,
     * and the value captured in asked lets the reply check whether a newer request has been made
     * since. The rand parameter carries the current time in milliseconds.
     */
    private synchronized void getUserList() {
        final int asked = ++mUserListAsked;
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserlist");
        params.add("roomnumber", getRoomNumber());
        params.add("rand", String.valueOf(CommonUtil.getCurrentMS()));
        params.add("pagesize", String.valueOf(pageSize));
        params.add("page", String.valueOf(pageNo));
        HttpUtils.getInstance().url(NetConfig.HOST + "iumobile/apis/index.php?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {

            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserList>() {
                    }.getType();
                    UserList userList = gson.fromJson(responseInfo, type);
                    // Only the answer to the latest request counts: an older one may arrive last.
                    if (userList.getCode().equals(NetConfig.CODE_SUCCESS) && asked == mUserListAsked) {
                        ArrayList<UserList.User> users = userList.getUser();
                        // Stored before the empty check, but not shown until the next message 2.
                        mViewerCount = userList.getNum();
                        // An empty page returns before the trim, so the current list stays.
                        if (CommonUtil.isEmpty(users)) {
                            return;
                        }
                        // Keeps only the items of earlier pages: page 1 clears everything, and
                        // page 3 with pageSize 10 keeps 20. Because the anchor is filtered out
                        // below, a page can add fewer than pageSize items.
                        while (mUsers.size() > (pageNo - 1) * pageSize) {
                            mUsers.remove(mUsers.size() - 1);
                        }
                        for (UserList.User user : users) {
                            // The anchor is left out of the viewer row.
                            if (!user.getUserid().equals(mRoomInfo.getUserid())) {
                                UserItem item = new UserItem();
                                item.setType(UserItem.GET);
                                item.setUser(user);
                                mUsers.add(item);
                            }
                        }
                        mViewersAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * Loads the room's guard list (up to 1000, from page 0) and keeps only their ids in
     * mAdminList. The list is cleared only on a successful reply, so a failure keeps the previous
     * ids.
     */
    private void getAdminList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("num", "1000");
        params.add("page", "0");
        HttpUtils.getInstance().interfaceapi("/live/" + getRoomNumber() + "/guard/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                super.onException(exception);
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    AdminListResponse response = gson.fromJson(responseInfo, AdminListResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<AdminListResponse.Admin> admins = response.getData();
                        mAdminList.clear();
                        if (!CommonUtil.isEmpty(admins)) {
                            for (AdminListResponse.Admin admin : admins) {
                                mAdminList.add(admin.getGuard().getId());
                            }
                        }
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private void showViewerInfo(String userid) {
        // relation values passed to UserInfoDialog: SELF for the user's own profile. The anchor
        // seen from MODE_WATCH gets GUANZONG_ZHUBO with isanchor true. Another viewer gets
        // ZHUBO_GUANZONG in MODE_PLAY, ADMIN_GUANZONG when the current user is in mAdminList,
        // otherwise GUANZONG_ZHUBO. In MODE_PLAY, a tap on an anchor id that is not the current
        // user opens nothing.
        if (userid.equals(App.getApp().getUserInfo().getUserid())) {
            showUserInfo(userid, false, UserInfoDialog.SELF);
        } else {
            if (userid.equals(mRoomInfo.getUserid())) {
                if (getMode() == MODE_WATCH) {
                    showUserInfo(userid, true, UserInfoDialog.GUANZONG_ZHUBO);
                }
            } else {
                if (getMode() == MODE_PLAY) {
                    showUserInfo(userid, false, UserInfoDialog.ZHUBO_GUANZONG);
                } else {
                    if (mAdminList.contains(App.getApp().getUserInfo().getUserid())) {
                        showUserInfo(userid, false, UserInfoDialog.ADMIN_GUANZONG);
                    } else {
                        showUserInfo(userid, false, UserInfoDialog.GUANZONG_ZHUBO);
                    }
                }
            }
        }
    }

    /**
     * The dialog is built once and registered on EventBus at that point; onDestroy unregisters it.
     */
    private void showUserInfo(String userid, boolean isanchor, int relation) {
        if (mUserInfoDialog == null) {
            mUserInfoDialog = new UserInfoDialog(this);
            EventBus.getDefault().register(mUserInfoDialog);
        }
        mUserInfoDialog.setUserId(getRoomNumber(), userid, isanchor, relation);
        mUserInfoDialog.show();
    }

    /**
     * Reuses one gift dialog whose listener sends through the room connection. Returning false
     * while the anchor is away tells the dialog the send did not go out.
     */
    private void showGiftDialog(String userid) {
        if (mGiftDialog == null) {
            mGiftDialog = new GiftDialog(this);
            mGiftDialog.setListener(new GiftDialog.Listener() {
                @Override
                public boolean onSendGift(String giftid, String toid, int count) {
                    if (isZhuboIn) {
                        sendGift(giftid, count, toid, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), getRoomNumber());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        mGiftDialog.setUserid(userid);
        mGiftDialog.show();
    }

    /**
     * One web view dialog is reused for every game; each event sets its title and URL.
     */
    private void showGameDialog(GameEvent event) {
        if (mGameDialog == null) {
            mGameDialog = new WebViewDialog(this);
        }
        mGameDialog.setData(event.getTitle(), event.getUrl());
        mGameDialog.show();
    }

    /**
     * userid may be null, in which case the dialog opens with isadmin false. The set-admin
     * callback calls toggleAdmin whatever flag it receives.
     */
    private void showGuanliDialog(String userid, boolean isban) {
        boolean isadmin = false;
        if (userid == null) {
            isadmin = false;
        } else {
            isadmin = mAdminList.contains(userid);
        }
        if (mGuanliDialog == null) {
            mGuanliDialog = new GuanliDialog(this);
            mGuanliDialog.setListener(new GuanliDialog.Listener() {
                @Override
                public void onSetAdmin(String userid, boolean isadmin) {
                    toggleAdmin(getRoomNumber(), userid);
                }

                @Override
                public void onOpenAdminList() {
                    showAdminListDialog();
                }

                @Override
                public void onOpenBlockList() {
                    showBlockListDialog();
                }

                @Override
                public void onKickOut(String userid) {
                    kickOut(getRoomNumber(), userid);
                }
            });
        }
        mGuanliDialog.setUserId(userid, isadmin, isban);
        mGuanliDialog.show();
    }

    /**
     * Ban and kick list for this room, created once and pointed at the current room number on each
     * open.
     */
    private void showBlockListDialog() {
        if (mBlockListDialog == null) {
            mBlockListDialog = new BanAndKickListDialog(this);
        }
        mBlockListDialog.setRoomNumber(getRoomNumber());
        mBlockListDialog.show();

    }

    /**
     * Drops down below the more button; the beauty and rotate items call toggleBeauty and
     * toggleCamera.
     */
    private void showAnchorMorePop() {
        if (mAnchorMorePop == null) {
            mAnchorMorePop = new AnchorMorePop(this);
            mAnchorMorePop.setListener(new AnchorMorePop.Listener() {
                @Override
                public void onClickBeauty() {
                    toggleBeauty();
                }

                @Override
                public void onClickRotate() {
                    toggleCamera();
                }
            });
        }
        mAnchorMorePop.showAsDropDown(iv_function);
    }

    /**
     * Picking a conversation opens the same private chat dialog that RoomChatEvent opens.
     */
    private void showConversationDialog() {
        if (mConversationDialog == null) {
            mConversationDialog = new ConversationDialog(this);
            mConversationDialog.setListener(new ConversationDialog.Listener() {
                @Override
                public void onClickItem(String userid, String username) {
                    showChatDialog(userid, username);
                }
            });
        }
        mConversationDialog.show();
    }

    /**
     * Runs on the main thread, so the dialog can be shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPrivateChat(RoomChatEvent event) {
        showChatDialog(event.getUserid(), event.getUsername());
    }

    /**
     * One chat dialog, retargeted to the chosen user each time.
     */
    private void showChatDialog(String userid, String username) {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
        }
        mChatDialog.setUser(userid, username);
        mChatDialog.show();
    }

    /**
     * Image, text, title and link are built from mRoomInfo the first time and reused as they are
     * on later opens. An empty show title falls back to the anchor's nickname plus a suffix. The
     * link is NetConfig.HOST plus live/ and the room number.
     */
    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            mShareDialog.setImage(image);
            mShareDialog.setText(mRoomInfo.getNickname()+"正在星河App卖萌，还不进来围观");
            mShareDialog.setTitle(CommonUtil.isEmpty(mRoomInfo.getShowtitle())?mRoomInfo.getNickname()+"的直播间":mRoomInfo.getShowtitle());
            mShareDialog.setTarget(NetConfig.HOST+"live/" + getRoomNumber());
            mShareDialog.setListener(mShareListener);
        }
        mShareDialog.show();
    }


    /**
     * Only a completed share is reported to the server; errors and cancellations do nothing.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Tells the server about a completed share; the reply is not read.
     */
    private void addShareCount(){
        HttpUtils.getInstance().interfaceapi("share/success?").executeGet(new HttpUtils.HttpListener(){
            @Override
            public void onException(Throwable exception) {
                super.onException(exception);
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                super.onHttpSuccess(responseInfo);
            }
        });
    }

    protected String getViewerCount() {
        return mViewerCount;
    }

    private void showAdminListDialog() {
        if (mAdminListDialog == null) {
            mAdminListDialog = new AdminListDialog(this);
        }
        mAdminListDialog.setRoomNumber(getRoomNumber());
        mAdminListDialog.show();
    }

    /**
     * Opens the contribution ranking as a separate activity and passes the anchor's id under the
     * userinfo extra.
     */
    private void showContributionListDialog() {
        Intent intent = new Intent(BaseRoomActivity.this, ContributionListActivity.class);
        intent.putExtra("userinfo", mRoomInfo.getUserid());
        startActivity(intent);
    }

    /**
     * Red packet dialog, created once. sendPacket takes total before count, and the service flag
     * is sent as "1" or "0".
     */
    private void showFHBDialog() {
        if (mFHBDialog == null) {
            mFHBDialog = new FHBDialog(this);
            mFHBDialog.setListener(new FHBDialog.Listener() {
                @Override
                public void onConfirm(String count, String total, boolean service, String msg) {
                    sendPacket(getRoomNumber(), total, count, service?"1":"0", msg);
                }
            });
        }
        mFHBDialog.show();
    }

    /**
     * Adapter refreshes go through mHandler (3 for messages, 6 for a gift refresh, 19 for a gift
     * addition), because callers such as onGetGift run off the main thread.
     */
    private void notifyMsgAdapter() {
        mHandler.sendEmptyMessage(3);
    }

    private void notifyGiftAdapter() {
        mHandler.sendEmptyMessage(6);
    }

    private void notifyGiftAdapterAdd() {
        mHandler.sendEmptyMessage(19);
    }

    /**
     * Schedules message 7 at TIME_DELAY_GIFT_PLUS plus 200 ms. The extra 200 ms makes the check
     * fall after a full idle period: an item posted at t=0 and not refreshed is checked at 3200,
     * and an age of 3200 is at least 3000, so it is removed.
     */
    private void deleteGiftDelay(MessageItem messageItem) {
        Message msg = new Message();
        msg.what = 7;
        msg.obj = messageItem;
        mHandler.sendMessageDelayed(msg, TIME_DELAY_GIFT_PLUS+200);
    }

    /**
     * Gift banners slide in from the left, with 250 ms add and remove animations; chat messages
     * use a plain vertical list.
     */
    private void initMsgList() {
        mGifts = new ArrayList<>();
        mGiftAdapter = new GiftAdapter(this, mGifts);
        rv_gift.setLayoutManager(new LinearLayoutManager(this));
        rv_gift.setAdapter(mGiftAdapter);
        rv_gift.setItemAnimator(new SlideInLeftAnimator());
        rv_gift.getItemAnimator().setRemoveDuration(250);
        rv_gift.getItemAnimator().setAddDuration(250);
        mMsgs = new ArrayList<>();
        mMsgAdapter = new MessageAdapter(this, mMsgs);
        rv_msg.setLayoutManager(new LinearLayoutManager(this));
        rv_msg.setAdapter(mMsgAdapter);
    }

    /**
     * True when the VIP end time lies in the future; it is stored in seconds and converted here to
     * milliseconds. A value of zero or below means no VIP. Example: 2000 seconds becomes 2000000
     * ms, which is long past, so the result is false.
     */
    private boolean checkVip() {
        boolean res = false;
        long vipline = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (vipline > 0) {
            long current = CommonUtil.getCurrentMS();
            long off = vipline - current;
            if (off > 0) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Refuses while the user is muted. Text that is empty after trimming is rejected, but the
     * untrimmed text is what goes out: as a fly message when iv_flymsg is selected, otherwise as a
     * normal chat message. The field is cleared only after a send.
     */
    private void sendText() {
        if (!canSendMsg) {
            showToastShort("您已被禁言");
            return;
        }
        String msg = et_msg.getText().toString();
        if (CommonUtil.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
        } else {
            if (iv_flymsg.isSelected()) {
                sendFlyMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname(), App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), msg, mRoomInfo.getShowid(), getRoomNumber());
            } else {
                LogDebug.d("BaseConnect", msg);
                sendMessage(msg);
            }
            et_msg.setText("");
        }
    }

    /**
     * Same empty check as sendText, then sends the text through sendServiceMsg with the anchor's
     * and the user's ids and names, and clears the field.
     */
    private void sendLaba() {
        String msg = et_msg.getText().toString();
        if (CommonUtil.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
        } else {
            sendServiceMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname(), App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), msg, mRoomInfo.getShowid(), getRoomNumber());
            et_msg.setText("");
        }
    }

    /**
     * Whether the anchor is in the room; gates most buttons and list taps.
     */
    public boolean isZhuboIn() {
        return isZhuboIn;
    }

    /**
     * Called by onSomeOneConnected for the anchor; onZhuboDisConnected clears the flag. Subclasses
     * may override both.
     */
    protected void onZhuboConnected() {
        isZhuboIn = true;
    }

    protected void onZhuboDisConnected() {
        isZhuboIn = false;
    }

    /**
     * Ends any co-host session first, then clears the admin, viewer, gift and message lists and
     * sets mRoomInfo to null. The adapters are notified directly, so this must run on the main
     * thread. MessageAdapter skips binding while mRoomInfo is null.
     */
    protected void clearRoomInfo() {
        if (is1Living) {
            finishLianMai();
            stopPublish1();
            iv_contact.setVisibility(View.GONE);
        }
        if (is1Watching) {
            stopPlay1();
            iv_contact.setVisibility(View.GONE);
        }
        mAdminList.clear();
        mUsers.clear();
        mGifts.clear();
        mMsgs.clear();
        mRoomInfo = null;
        mViewersAdapter.notifyDataSetChanged();
        mMsgAdapter.notifyDataSetChanged();
        mGiftAdapter.notifyDataSetChanged();
    }

    /**
     * Empty hook, called with the room number when a server-wide red packet banner from another
     * room is tapped in MODE_WATCH.
     */
    protected void onSkipToRoom(String number) {

    }

    /**
     * These helpers only post to mHandler, so they can be called from the connection's thread; the
     * dialogs are built on the main thread.
     */
    private void showOnKickOutTip() {
        mHandler.sendEmptyMessage(4);
    }

    private void showCutOffTip() {
        mHandler.sendEmptyMessage(5);
    }

    private void showNetLostTip(){
        mHandler.sendEmptyMessage(1);
    }

    private void showForceCloseDialog() {
        mHandler.sendEmptyMessage(13);

    }

    /**
     * The request travels in msg.obj; message 14 binds the confirm button to this request's user
     * number.
     */
    private void showLianMaiConfirm(LianMaiRequestInfo info) {
        Message msg = new Message();
        msg.what = 14;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    private void showRedPackDialog(HBFInfo hbfInfo) {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = hbfInfo;
        mHandler.sendMessage(msg);
    }

    private void showServiceRedPackDialog(HBFInfo hbfInfo) {
        Message msg = new Message();
        msg.what = 12;
        msg.obj = hbfInfo;
        mHandler.sendMessage(msg);
    }

    /**
     * Shows the kick-out tip, whose dismissal finishes the activity; onGetRoomInfo also uses it
     * for blocklevel "1".
     */
    @Override
    public void kickOut() {
        showOnKickOutTip();
    }

    /**
     * Flips canSendMsg on each call rather than setting it, and announces the new state.
     */
    @Override
    public void switchChat() {
        canSendMsg = !canSendMsg;
        if (!canSendMsg) {
            showToastShort("您已被管理员禁言");
        } else {
            showToastShort("您已被管理员解除禁言");
        }
    }

    /**
     * Adds the id only once even if the event repeats. A system line appears in chat only when the
     * new admin is this user.
     */
    @Override
    protected void onAddAdmin(AddAdmin admin) {
        if (!mAdminList.contains(admin.getUserid())) {
            mAdminList.add(admin.getUserid());
        }
        if (admin.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            MessageItem messageItem = new MessageItem();
            messageItem.setType(MessageItem.SYSTEM);
            SYSInfo sysInfo = new SYSInfo();
            sysInfo.setMsg("您已被设为管理员");
            messageItem.setSysinfo(sysInfo);
            mMsgs.add(messageItem);
            notifyMsgAdapter();
        }
    }

    /**
     * Mirror of onAddAdmin for removal.
     */
    @Override
    protected void onDelAdmin(DelAdmin admin) {
        if (mAdminList.contains(admin.getUserid())) {
            mAdminList.remove(admin.getUserid());
        }
        if (admin.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            MessageItem messageItem = new MessageItem();
            messageItem.setType(MessageItem.SYSTEM);
            SYSInfo sysInfo = new SYSInfo();
            sysInfo.setMsg("您已被取消管理员权限");
            messageItem.setSysinfo(sysInfo);
            mMsgs.add(messageItem);
            notifyMsgAdapter();
        }
    }

    /**
     * Reloads page 1 of the viewers after the base handling.
     */
    @Override
    protected void onGetTopAllDay() {
        super.onGetTopAllDay();
        pageNo = 1;
        getUserList();
    }

    /**
     * Acts only when the cut-off names this user. It shows the tip, whose dismissal logs out and
     * opens the login screen, stops publishing or playback depending on the mode, and disconnects.
     */
    @Override
    protected void onCutOff(UAAInfo info) {
        if (info.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            showCutOffTip();
            if (getMode() == MODE_PLAY) {
                stopPublish();
            } else {
                stopPlay();
            }
            disconnectFromService();
        }
    }

    /**
     * Runs on a background thread. The UAAInfo is built for this user, so onCutOff's id check
     * passes.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToCancelAccount(CancelAccountEvent event) {
        UAAInfo info = new UAAInfo();
        info.setUserid(App.getApp().getUserInfo().getUserid());
        info.setNickname(App.getApp().getUserInfo().getNickName());
        onCutOff(info);
    }

    private MessageAdapter mMsgAdapter;
    /**
     * Chat lines of every type. A gift line shares its SGGInfo with the banner item, so a combo's
     * new count shows in both places.
     */
    private ArrayList<MessageItem> mMsgs;
    /**
     * Viewer row items, assembled from server pages of pageSize; getUserList never adds the
     * anchor.
     */
    private ArrayList<UserItem> mUsers;
    private ViewerListAdapter mViewersAdapter;
    /**
     * Ids of room admins (guards), compared with user ids in showViewerInfo and showGuanliDialog.
     */
    private ArrayList<String> mAdminList;
    private RoomInfo mRoomInfo;
    /**
     * Kept as the server's string; "0" until the first count arrives.
     */
    private String mViewerCount = "0";
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Request counter for getUserList; volatile because replies read it on another thread.
     */
    private volatile int mUserListAsked;
    private GuanliDialog mGuanliDialog;
    private BanAndKickListDialog mBlockListDialog;
    private UserInfoDialog mUserInfoDialog;
    private ShareOptionDialog mShareDialog;
    private FHBDialog mFHBDialog;
    private ConversationDialog mConversationDialog;
    private ChatDialog mChatDialog;
    private TipDialog mForceCloseDialog;
    private ConfirmDialog mLianMaiConfirm;
    private GiftDialog mGiftDialog;
    private WebViewDialog mGameDialog;
    private DynamicListDialog mDynamicListDialog;
    private AdminListDialog mAdminListDialog;
    private AnchorMorePop mAnchorMorePop;
    private GiftAdapter mGiftAdapter;
    /**
     * Banner items on screen, at most MAX_GIFT_SIZE; the overflow waits in mGiftPool.
     */
    private ArrayList<MessageItem> mGifts;
    /**
     * URL of the cover currently loaded into iv_cover, used to skip reloading it.
     */
    private String mCurrentCover;
    private String mTopCover;
    private String mBottomCover;
    /**
     * True while the input row is open; many tap handlers then close the editor instead of acting.
     */
    private boolean isOpenEdit = false;
    /**
     * False when muted. onGetRoomInfo sets it for blocklevel "2" and other unknown levels, and
     * switchChat flips it.
     */
    private boolean canSendMsg = true;
    /**
     * Gates onLuxReady only; lux files are still downloaded when it is false.
     */
    private boolean isGiftLuxOn = true;

    /**
     * Inserts a viewer ranked by VIP level and then by the level from LevelTableManager. The new
     * item goes before the first existing item with a lower VIP, or with the same VIP and a level
     * no higher than its own. If the last item still has a higher VIP, it is appended. Example:
     * VIP levels [3, 1] and a new VIP 2 give [3, 2, 1]. Any parse or lookup failure appends it at
     * the end.
     */
    private void addToSortUser(UserItem user) {
        try {
            int count = mUsers.size();
            if (count == 0) {
                mUsers.add(user);
            } else {
                for (int i = 0; i < count; i++) {
                    UserItem userItem = mUsers.get(i);
                    int vip = 0;
                    int level = 0;
                    int mvip = 0;
                    int mlevel = 0;
                    switch (userItem.getType()) {
                        case UserItem.WELCOME:
                            vip = Integer.parseInt(userItem.getWelcominfo().getUserinfo().getViplevel());
                            level = Integer.parseInt(LevelTableManager.getInstance().findByRankId(String.valueOf(userItem.getWelcominfo().getUserinfo().getRichlevel())).getLevel());
                            break;
                        case UserItem.GET:
                            vip = Integer.parseInt(userItem.getUser().getViplevel());
                            level = Integer.parseInt(LevelTableManager.getInstance().findByRankId(userItem.getUser().getRichlevel()).getLevel());
                            break;
                    }
                    switch (user.getType()) {
                        case UserItem.WELCOME:
                            mvip = Integer.parseInt(user.getWelcominfo().getUserinfo().getViplevel());
                            mlevel = Integer.parseInt(LevelTableManager.getInstance().findByRankId(String.valueOf(user.getWelcominfo().getUserinfo().getRichlevel())).getLevel());
                            break;
                        case UserItem.GET:
                            mvip = Integer.parseInt(user.getUser().getViplevel());
                            mlevel = Integer.parseInt(LevelTableManager.getInstance().findByRankId(user.getUser().getRichlevel()).getLevel());
                            break;
                    }
                    if (mvip > vip) {
                        mUsers.add(i, user);
                        break;
                    } else if (mvip == vip) {
                        if (mlevel >= level) {
                            mUsers.add(i, user);
                            break;
                        }
                    } else {
                        if (i == count - 1) {
                            mUsers.add(user);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            mUsers.add(user);
        }
    }

    /**
     * Message 13 shows the room-closed tip; its dismissal finishes the activity.
     */
    @Override
    protected void onForceClose() {
        showForceCloseDialog();
    }

    /**
     * Message 2 shows the count.
     */
    @Override
    protected void onViewerCountChanged(String number) {
        notifyViewerCount(number);
    }

    /**
     * Blocks the calling thread, sleeping 500 ms at a time, until onGetRoomInfo has stored
     * mRoomInfo, because everything below reads it. The anchor's arrival sets isZhuboIn. Anyone
     * else's arrival, this user's own included, reloads page 1 of the viewers. A welcome with a
     * named car starts loading that car's animation, and a WELCOME chat line is added.
     */
    @Override
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {
        while (true) {
            if (mRoomInfo == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            } else {
                break;
            }
        }
        // On the main thread, after message 0 has handed the room info to the subclass.
        if (welcomInfo.getUserinfo().getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectedToRoom();
                }
            });
        }
        if (mRoomInfo.getUserid().equals(welcomInfo.getUserinfo().getUserid())) {
            onZhuboConnected();
        }else{
            pageNo = 1;
            getUserList();
        }
        final WelcomInfo.Car car = welcomInfo.getCar();
        if (car != null) {
            String carname = car.getGiftname();
            if (!CommonUtil.isEmpty(carname)) {
                submitLoadLux(car.getGiftid());
            }
        }
        MessageItem msgitem = new MessageItem();
        msgitem.setType(MessageItem.WELCOME);
        msgitem.setWelcominfo(welcomInfo);
        mMsgs.add(msgitem);
        notifyMsgAdapter();
    }

    @Override
    protected void onDianZanFailure() {
        showToastShort("您已经不能点亮");
    }

    /**
     * Hearts animate on the main thread. Each user has at most one HEART line: a repeated like
     * moves the existing line to the end instead of adding another.
     */
    @Override
    protected void onSomeOneDianZan(SKKInfo skkInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartPL.addHeart();
            }
        });
        MessageItem messageitem = findHeartItem(skkInfo);
        if (messageitem == null) {
            messageitem = new MessageItem();
            messageitem.setType(MessageItem.HEART);
            messageitem.setSkkInfo(skkInfo);
        } else {
            mMsgs.remove(messageitem);
        }
        mMsgs.add(messageitem);
        notifyMsgAdapter();
    }

    /**
     * First HEART line from the same user id, or null.
     */
    private MessageItem findHeartItem(SKKInfo skkInfo) {
        MessageItem item = null;
        for (MessageItem temp : mMsgs) {
            if (temp.getType() == MessageItem.HEART && temp.getSkkInfo().getUserid().equals(skkInfo.getUserid())) {
                item = temp;
                break;
            }
        }
        return item;
    }

    /**
     * When this user sent the packet, the balance takes the sender's remaining amount, and the
     * gift dialog instance itself is posted on EventBus for its subscribers. Message 10 then adds
     * the packet to redpackFL.
     */
    @Override
    protected void onGetRedPack(HBFInfo hbfInfo) {
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
        }
        showRedPackDialog(hbfInfo);
    }

    /**
     * Server-wide packets fly across the screen in every room, but the open dialog appears only
     * when the packet belongs to this room. The avatar time comes from room info for the anchor
     * and from the viewer list for known viewers; otherwise it is the current time in
     * milliseconds.
     */
    @Override
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {
        if (hbfInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(hbfInfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
        }
        FlyItem flyItem = new FlyItem();
        flyItem.setType(FlyItem.REDPACK);
        flyItem.setHbfInfo(hbfInfo);
        if (mRoomInfo.getUserid().equals(hbfInfo.getFromid())) {
            flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(hbfInfo.getFromid());
            if (userItem == null) {
                flyItem.setAvatartime(String.valueOf(CommonUtil.getCurrentMS()));
            } else {
                String avatartime = "";
                switch (userItem.getType()) {
                    case UserItem.WELCOME:
                        avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case UserItem.GET:
                        avatartime = userItem.getUser().getUpdate_avatar_time();
                        break;
                }
                flyItem.setAvatartime(avatartime);
            }
        }
        showFlyMessage(flyItem);
        if (getRoomNumber().equals(hbfInfo.getRoomnumber())) {
            showServiceRedPackDialog(hbfInfo);
        }
    }

    /**
     * Points change only when the message was sent in this room: MODE_PLAY also updates the user's
     * own total, and the header is redrawn. The fly item is shown in every room.
     */
    @Override
    protected void onGetServiceMsg(SANInfo sanInfo) {
        if (sanInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sanInfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
        }
        if (sanInfo.getRoomnumber().equals(getRoomNumber())) {
            if (getMode() == MODE_PLAY) {
                App.getApp().getUserInfo().setTotalpoint(sanInfo.getToyue());
            }
            mRoomInfo.setTotalpoint(sanInfo.getToyue());
            notifyZhuboInfo();
        }
        FlyItem flyItem = new FlyItem();
        flyItem.setType(FlyItem.LABA);
        flyItem.setSanInfo(sanInfo);
        if (mRoomInfo.getUserid().equals(sanInfo.getFromid())) {
            flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(sanInfo.getFromid());
            if (userItem == null) {
                flyItem.setAvatartime(String.valueOf(CommonUtil.getCurrentMS()));
            } else {
                String avatartime = "";
                switch (userItem.getType()) {
                    case UserItem.WELCOME:
                        avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case UserItem.GET:
                        avatartime = userItem.getUser().getUpdate_avatar_time();
                        break;
                }
                flyItem.setAvatartime(avatartime);
            }
        }
        showFlyMessage(flyItem);
    }

    /**
     * Unlike onGetServiceMsg, the points update here has no room check.
     */
    @Override
    protected void onGetFlyMsg(SFMInfo sfmInfo) {
        if (sfmInfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(sfmInfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
        }
        if (getMode() == MODE_PLAY) {
            App.getApp().getUserInfo().setTotalpoint(sfmInfo.getToyue());
        }
        mRoomInfo.setTotalpoint(sfmInfo.getToyue());
        notifyZhuboInfo();
        FlyItem flyItem = new FlyItem();
        flyItem.setType(FlyItem.MESSAGE);
        flyItem.setSfmInfo(sfmInfo);
        if (mRoomInfo.getUserid().equals(sfmInfo.getFromid())) {
            flyItem.setAvatartime(mRoomInfo.getUpdate_avatar_time());
        } else {
            UserItem userItem = findUserItem(sfmInfo.getFromid());
            if (userItem == null) {
                flyItem.setAvatartime(String.valueOf(CommonUtil.getCurrentMS()));
            } else {
                String avatartime = "";
                switch (userItem.getType()) {
                    case UserItem.WELCOME:
                        avatartime = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case UserItem.GET:
                        avatartime = userItem.getUser().getUpdate_avatar_time();
                        break;
                }
                flyItem.setAvatartime(avatartime);
            }
        }
        showFlyMessage(flyItem);
    }

    /**
     * Goes through EventBus, so onCallToShowFlyMessage runs on the main thread whatever thread
     * called this.
     */
    private void showFlyMessage(FlyItem flyItem) {
        EventBus.getDefault().post(flyItem);
    }

    /**
     * Builds one flying banner. It starts one screen width to the right, at a random height
     * between 30 and 60 percent of flymsgFL. It moves left by twice the width over 15 seconds,
     * ends one width past the left edge, and is removed there. Example: a container height of 1234
     * gives y0 = 123 * 3 = 369 and y1 = 246 * 3 = 738 by integer division.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowFlyMessage(FlyItem flyItem) {
        final RelativeLayout flyRL = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_room_fly, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flymsgFL.addView(flyRL,lp);
        String name = "";
        String content = "";
        String userid = "";
        switch (flyItem.getType()) {
            case FlyItem.REDPACK:
                name = flyItem.getHbfInfo().getFromname();
                content = "我发了一个全服红包，快来抢啊";
                userid = flyItem.getHbfInfo().getFromid();
                final String roomnumber = flyItem.getHbfInfo().getRoomnumber();
                // In MODE_WATCH, a banner for another room's packet becomes a link to that room
                // through onSkipToRoom.
                if (getMode() == MODE_WATCH) {
                    if (!getRoomNumber().equals(roomnumber)) {
                        flyRL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onSkipToRoom(roomnumber);
                            }
                        });
                    }
                }
                break;
            case FlyItem.LABA:
                name = flyItem.getSanInfo().getFromname();
                content = flyItem.getSanInfo().getMsg();
                userid = flyItem.getSanInfo().getFromid();
                break;
            case FlyItem.MESSAGE:
                name = flyItem.getSfmInfo().getFromname();
                content = flyItem.getSfmInfo().getMsg();
                userid = flyItem.getSfmInfo().getFromid();
                break;
        }
        String avatartime = flyItem.getAvatartime();
        XfermodeImageView iv_avatar = (XfermodeImageView) flyRL.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) flyRL.findViewById(R.id.tv_name);
        TextView tv_msg = (TextView) flyRL.findViewById(R.id.tv_msg);
        Utils.showImage(BaseRoomActivity.this, iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
        tv_name.setText(name);
        tv_msg.setText(content);
        float startx = CommonUtil.getDisplayMetrics(this).widthPixels;
        flyRL.setTranslationX(startx);
        int y0 = flymsgFL.getHeight() / 10 * 3;
        int y1 = flymsgFL.getHeight() / 5 * 3;
        int random = (int) (y0+Math.random()*(y1 - y0));
        flyRL.setTranslationY(random);
        flyRL.animate().translationXBy(-startx*2).setDuration(15000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                flymsgFL.removeView(flyRL);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * 礼物显示队列有空位时，从缓存池中取礼物补入
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void reGetGift(GiftHandlerEvent event) {
        // Runs on a background thread after message 7 frees a slot, and waits 200 ms first. It
        // moves pool items in order into the free slots, schedules their removal, and drops the
        // moved items from the pool. Example: 0 shown and 3 pooled give 2 free slots, so the first
        // two move and one stays.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        ArrayList<MessageItem> deletes = new ArrayList<>();
        for (int i = 0, free = MAX_GIFT_SIZE - mGifts.size(); i < free; i++) {
            if (i<mGiftPool.size()){
                MessageItem item = mGiftPool.get(i);
                mGifts.add(item);
                deletes.add(item);
                notifyGiftAdapterAdd();
                deleteGiftDelay(item);
            }else {
                break;
            }
        }
        if (!CommonUtil.isEmpty(deletes)){
            mGiftPool.removeAll(deletes);
        }
    }

    /**
     * Gift catalogue used for banner names. It is filled from preferences in afterOnCreate and
     * replaced by getAllGiftList.
     */
    private ArrayList<GiftListResponse.Gift> mGiftList;

    /**
     * Gift items waiting for a free banner slot, oldest first; reGetGift drains it.
     */
    private ArrayList<MessageItem> mGiftPool = new ArrayList<>();

    /**
     * May run off the main thread. On the sender's side it updates the balance, refreshes the gift
     * dialog and posts a bag count event with the count parsed as an int. On the recipient's side
     * it updates the user's total, and redraws the header when the anchor was the recipient.
     */
    @Override
    protected void onGetGift(SGGInfo giftinfo) {
        if (giftinfo.getFromid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setBalance(giftinfo.getFromyue());
            if (mGiftDialog != null) {
                EventBus.getDefault().post(mGiftDialog);
            }
            EventBus.getDefault().post(new NotifyBagCountEvent(giftinfo.getGiftid(), Integer.parseInt(giftinfo.getGiftcount())));
        }
        if (giftinfo.getToid().equals(App.getApp().getUserInfo().getUserid())) {
            App.getApp().getUserInfo().setTotalpoint(giftinfo.getToyue());
        }
        if (giftinfo.getToid().equals(mRoomInfo.getUserid())) {
            mRoomInfo.setTotalpoint(giftinfo.getToyue());
            notifyZhuboInfo();
        }
        // At most 2 gift items are visible. A gift from the same sender with the same gift id,
        // within TIME_DELAY_GIFT_PLUS of that item's last refresh, is a combo: it adds to the
        // count and refreshes the time. Anything else becomes a new item. It is shown if a slot is
        // free, otherwise it is parked in mGiftPool, where combos merge as well.
        boolean isnew = false;
        boolean showgift = true;
        // 如果礼物显示队列已满，就放到缓存池，暂不显示
        MessageItem messageitem;
        // The receive time replaces any time the gift carried; combo matching and message 7 both
        // compare against it.
        giftinfo.setTime(CommonUtil.getCurrentMS());
        messageitem = findGiftItem(giftinfo);
        if (messageitem == null) {
            if (mGifts.size() >= MAX_GIFT_SIZE) {
                showgift = false;
                messageitem = findGiftItemFromPool(giftinfo);
                if (messageitem == null){
                    messageitem = newMessageItem(messageitem, giftinfo);
                    mGiftPool.add(messageitem);
                }else {
                    messageitem = oldMessageItem(messageitem, giftinfo);
                }
            } else {
                isnew = true;
                messageitem = newMessageItem(messageitem, giftinfo);
            }
        } else {
            messageitem = oldMessageItem(messageitem, giftinfo);
        }
        // Only a gift placed straight into a free slot becomes a new chat line. A combo updates
        // the SGGInfo that its chat line already shares, and pooled gifts are not added to mMsgs.
        if (isnew && showgift) {
            mGifts.add(messageitem);
        }
        if (isnew) {
            mMsgs.add(messageitem);
        }
        // A shown combo schedules another removal check; the earlier checks then see the fresh
        // time and keep the item.
        if (showgift) {
            if (isnew) {
                notifyGiftAdapterAdd();
            } else {
                notifyGiftAdapter();
            }
            deleteGiftDelay(messageitem);
        }
        notifyMsgAdapter();
        // A gift whose flash field contains swf also gets its full-screen animation loaded and
        // played.
        if (!CommonUtil.isEmpty(giftinfo.getGiftflash()) && giftinfo.getGiftflash().contains("swf")) {
            submitLoadLux(giftinfo.getGiftid());
        }
    }

    /**
     * Loads on a cached thread pool created on first use, then calls onLuxReady on the same worker
     * thread. onLuxReady plays whatever files are on disk, which are the older ones if the
     * download failed.
     */
    private void submitLoadLux(final String giftid) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                downLoadLux(giftid);
                PlayLuxData playLuxData = new PlayLuxData();
                playLuxData.giftid = giftid;
                onLuxReady(playLuxData);
            }
        });
    }

    /**
     * Gift ids being downloaded right now, guarded by this activity's monitor.
     */
    private ArrayList<String> mLoadingGifts;
    /**
     * Gift and mount catalogues, read from preferences once, on the first download that needs
     * them.
     */
    private ArrayList<GiftListResponse.Gift> mAllGifts;
    private ArrayList<HorseListResponse.HorseGroup> mAllHorses;
    /**
     * Looks the id up in the gift catalogue, then in the mount groups, to get its upload time; an
     * unknown id returns without loading. The local copy is reused when DIR.ROOM/<id>/config.ini
     * has a version equal to that time. A missing, unreadable or outdated config downloads
     * <id>.zip to DIR.ROOMTEMP and unpacks it into DIR.ROOM/<id>. The finally block releases the
     * id on every path, but waiting threads are not notified and recheck at their 1 s timeout.
     */
    private void downLoadLux(String giftid) {
        synchronized (this) {
            if (mLoadingGifts == null) {
                mLoadingGifts = new ArrayList<>();
            }
            // Serialises loads of the same gift id across pool threads. The thread waits in 1 s
            // steps, releasing the lock, while another holds this id; different ids proceed in
            // parallel.
            while (mLoadingGifts.size() > 0) {
                if (mLoadingGifts.contains(giftid)) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
            // Claimed under the lock; any other thread asking for this id now waits.
            mLoadingGifts.add(giftid);
        }
        try {
            File configf = new File(DIR.ROOM + giftid + "/config.ini");
            String uptime = "";
            boolean have = false;
            if (mAllGifts == null) {
                mAllGifts = App.getApp().getGiftListFromPreference();
            }
            for (GiftListResponse.Gift gift : mAllGifts) {
                try {
                    if (giftid.equals(gift.getId())) {
                        uptime = gift.getUptime();
                        have = true;
                        break;
                    }
                } catch (Exception e) {
                }
            }
            if (!have) {
                if (mAllHorses == null) {
                    mAllHorses = App.getApp().getHorseListFromPreference();
                }
                for (HorseListResponse.HorseGroup group : mAllHorses) {
                    for (HorseListResponse.HorseItem gift : group.getHorses()) {
                        try {
                            if (giftid.equals(gift.getId())) {
                                uptime = gift.getUptime();
                                have = true;
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (!have) {
                //没找到就取消
                return;
            }
            boolean needload = false;
            if (configf.exists()) {
                try {
                    String configjson = new String(CommonUtil.File2byte(configf.getAbsolutePath()), "UTF-8");
                    JSONObject json = new JSONObject(configjson);
                    String version = json.optString("version");
                    if (!version.equals(uptime)) {
                        needload = true;
                    }
                } catch (Exception e) {
                    needload = true;
                }
            } else {
                needload = true;
            }
            if (needload) {
                // The upload time in the query makes each new version a different URL.
                String url = NetConfig.getGift(giftid + ".zip?" + uptime);
                File tempfile = new File(DIR.ROOMTEMP + giftid + ".zip");
                boolean load = HttpUtils.getInstance().executeLoad(url, tempfile.getAbsolutePath(), null);
                if (load) {
                    CommonUtil.unZipFile(tempfile, DIR.ROOM + giftid,"ZIP_PASSWORD_PLACEHOLDER");
                }
            }
        } catch (Exception e) {
            Log.e("tag_exception", "downLoadLux: ",e );
        } finally {
            synchronized (this) {
                mLoadingGifts.remove(giftid);
            }
        }
    }

    /**
     * Reads DIR.ROOM/<id>/config.ini. With no mode, an absent size_x means a plist animation and a
     * present one means an fla animation scaled by that integer; mode "plist" or "fla" selects one
     * explicitly. The mp3 path is always set, and any read or parse error skips the gift. Example:
     * id 12 in plist mode uses DIR.ROOM/12/12.plist and DIR.ROOM/12/12.mp3.
     */
    public void onLuxReady(PlayLuxData event) {
        if (isGiftLuxOn) {
            File configf = new File(DIR.ROOM + event.giftid + "/config.ini");
            if (configf.exists()) {
                try {
                    LuxGift gift = new LuxGift();
                    String configjson = new String(CommonUtil.File2byte(configf.getAbsolutePath()), "UTF-8");
                    JSONObject jsonObject = new JSONObject(configjson);
                    String mode = jsonObject.optString("mode");
                    int repeat = jsonObject.optInt("repeat");
                    if (TextUtils.isEmpty(mode)) {
                        String size_x = jsonObject.optString("size_x");
                        if (TextUtils.isEmpty(size_x)) {
                            gift.plist = DIR.ROOM + event.giftid + "/" + event.giftid + ".plist";
                            gift.repeat = repeat;
                        } else {
                            int size_xi = Integer.valueOf(size_x);
                            gift.flajson = DIR.ROOM + event.giftid + "/" + event.giftid + ".flajson";
                            gift.repeat = repeat;
                            gift.scale = size_xi;
                        }
                    } else {
                        if ("plist".equals(mode)) {
                            gift.plist = DIR.ROOM + event.giftid + "/" + event.giftid + ".plist";
                            gift.repeat = repeat;
                        } else if ("fla".equals(mode)) {
                            int size_xi = jsonObject.optInt("size_x");
                            gift.flajson = DIR.ROOM + event.giftid + "/" + event.giftid + ".flajson";
                            gift.repeat = repeat;
                            gift.scale = size_xi;
                        }
                    }
                    gift.mp3 = DIR.ROOM + event.giftid + "/" + event.giftid + ".mp3";
                    luxGiftView.addLuxGift(gift);
                } catch (Exception e) {
                }
            }
        }
    }




    /**
     * Merges a combo into an existing item: its SGGInfo gets the new time and the summed count, so
     * "5" plus "3" becomes "8". A non-numeric count throws NumberFormatException.
     */
    private MessageItem oldMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        SGGInfo oldgift = messageitem.getSggInfo();
        oldgift.setTime(giftinfo.getTime());
        oldgift.setGiftcount(String.valueOf(Integer.valueOf(messageitem.getSggInfo().getGiftcount()) + Integer.valueOf(giftinfo.getGiftcount())));
        return messageitem;
    }

    /**
     * The item argument is ignored, and a fresh GIFT item is built around giftinfo, which is
     * changed in place. The name comes from mGiftList, with a fallback text for unknown ids, and
     * the avatar time is resolved the same way as for fly items.
     */
    private MessageItem newMessageItem(MessageItem messageitem, SGGInfo giftinfo) {
        messageitem = new MessageItem();
        messageitem.setType(MessageItem.GIFT);
        GiftListResponse.Gift gift  = findGiftFromAllList(giftinfo.getGiftid());
        giftinfo.setGiftname(gift==null?"神秘礼物":gift.getName());
        if (giftinfo.getFromid().equals(mRoomInfo.getUserid())){
            giftinfo.setUpdate_avatar_time(mRoomInfo.getUpdate_avatar_time());
        }else{
            UserItem userItem = findUserItem(giftinfo.getFromid());
            if (userItem == null){
                giftinfo.setUpdate_avatar_time(String.valueOf(CommonUtil.getCurrentMS()));
            }else{
                String updateavatar = "";
                switch (userItem.getType()){
                    case UserItem.WELCOME:
                        updateavatar = userItem.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                        break;
                    case UserItem.GET:
                        updateavatar = userItem.getUser().getUpdate_avatar_time();
                        break;
                }
                giftinfo.setUpdate_avatar_time(updateavatar);
            }
        }
        messageitem.setSggInfo(giftinfo);
        return messageitem;
    }

    @Override
    protected void onGetPublicMessage(PublicMsg publicMsg) {
        MessageItem messageitem = new MessageItem();
        messageitem.setType(MessageItem.PUBLIC);
        messageitem.setPublicmsg(publicMsg);
        mMsgs.add(messageitem);
        notifyMsgAdapter();
    }

    /**
     * For this user's own grab, the balance becomes the old balance plus the amount. If the
     * balance does not parse, neither value is read and the balance becomes "0"; if only the
     * amount fails, the balance is kept. The user info is then posted on EventBus. Every grab,
     * whoever made it, shows a notification through message 11.
     */
    @Override
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {
        if (hbqInfo.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            long yue = 0, getlong = 0;
            try {
                yue = Long.parseLong(App.getApp().getUserInfo().getBalance());
                getlong = Long.parseLong(hbqInfo.getGet());
            } catch (Exception e) {

            }
            App.getApp().getUserInfo().setBalance(String.valueOf(yue + getlong));
            EventBus.getDefault().post(App.getApp().getUserInfo());
        }
        Message msg = new Message();
        msg.obj = hbqInfo;
        msg.what = 11;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onGetSysMsg(SYSInfo sysInfo) {
        MessageItem messageitem = new MessageItem();
        messageitem.setType(MessageItem.SYSTEM);
        messageitem.setSysinfo(sysInfo);
        mMsgs.add(messageitem);
        notifyMsgAdapter();
    }

    /**
     * Message 14 asks the user to approve the request.
     */
    @Override
    protected void onLianMaiRequest(LianMaiRequestInfo info) {
        showLianMaiConfirm(info);
    }

    /**
     * When someone else goes on the mic, their video URL goes to message 16. This user's own event
     * is recognised by user number and ignored.
     */
    @Override
    protected void onSomeOneShangMai(ShangMaiInfo info) {
        if (!info.getUsernumber().equals(App.getApp().getUserInfo().getUserNumber())) {
            Message msg = new Message();
            msg.what = 16;
            msg.obj = info.getVideourl();
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Message 17 ends both kinds of co-host session and hides the contact button.
     */
    @Override
    protected void onSomeOneXiaMai(XiaMaiInfo info) {
        mHandler.sendEmptyMessage(17);
    }

    /**
     * Message 15 starts publishing to the user's second push address.
     */
    @Override
    protected void onAgreeLianMaiSuccess() {
        mHandler.sendEmptyMessage(15);
    }

    /**
     * When the anchor leaves, isZhuboIn is cleared and a BYE line is added with the anchor's
     * nickname and level. Anyone else is removed from the viewer row, with no chat line.
     */
    @Override
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {
        if (mRoomInfo.getUserid().equals(byeInfo.getUserid())) {
            onZhuboDisConnected();
            byeInfo.setNickname(mRoomInfo.getNickname());
            byeInfo.setLevel(Integer.parseInt(mRoomInfo.getRichlevel()));
            MessageItem msgitem = new MessageItem();
            msgitem.setType(MessageItem.BYE);
            msgitem.setByeinfo(byeInfo);
            mMsgs.add(msgitem);
            notifyMsgAdapter();
        } else {
            UserItem useritem = findUserItem(byeInfo.getUserid());
            if (useritem != null) {
                mUsers.remove(useritem);
                mViewersAdapter.notifyDataSetChangedHandler();
            }
        }
    }

    /**
     * Linear search over both item types for the first matching user id; null if absent.
     */
    private UserItem findUserItem(String userid) {
        UserItem item = null;
        for (UserItem useritem : mUsers) {
            String thisid = "";
            switch (useritem.getType()) {
                case UserItem.GET:
                    thisid = useritem.getUser().getUserid();
                    break;
                case UserItem.WELCOME:
                    thisid = useritem.getWelcominfo().getUserinfo().getUserid();
                    break;
            }
            if (userid.equals(thisid)) {
                item = useritem;
                return item;
            }
        }
        return item;
    }

    /**
     * Searches only the visible banner items; the pool has its own search below.
     */
    private MessageItem findGiftItem(SGGInfo gift) {
        MessageItem item = null;
        for (MessageItem gifts : mGifts) {
            // Combo match: same sender, same gift id, and within TIME_DELAY_GIFT_PLUS of the
            // item's last refresh.
            if (gifts.getSggInfo().getFromid().equals(gift.getFromid()) && gifts.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (Math.abs(gifts.getSggInfo().getTime() - gift.getTime()) < TIME_DELAY_GIFT_PLUS) {
                    item = gifts;
                    return item;
                }
            }
        }
        return item;
    }

    /**
     * Same combo rule as findGiftItem, applied to the waiting items.
     */
    private MessageItem findGiftItemFromPool(SGGInfo gift) {
        MessageItem item = null;
        for (MessageItem gifts : mGiftPool) {
            if (gifts.getSggInfo().getFromid().equals(gift.getFromid()) && gifts.getSggInfo().getGiftid().equals(gift.getGiftid())) {
                if (Math.abs(gifts.getSggInfo().getTime() - gift.getTime()) < TIME_DELAY_GIFT_PLUS) {
                    item = gifts;
                    return item;
                }
            }
        }
        return item;
    }

    /**
     * Null when the catalogue is not loaded or has no such id.
     */
    private GiftListResponse.Gift findGiftFromAllList(String giftid) {
        if (mGiftList != null) {
            for (GiftListResponse.Gift gift : mGiftList) {
                if (gift.getId().equals(giftid)) {
                    return gift;
                }
            }
        }

        return null;
    }

    /**
     * In MODE_WATCH, once the stream connection is up, startLianMai is called for this room.
     */
    @Override
    public void onRtmpConnected(String addr) {
        super.onRtmpConnected(addr);
        if (getMode() == MODE_WATCH) {
            startLianMai(getRoomNumber());
        }
    }

    /**
     * 有新的消息入库
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetChatMessage(MessageTable message) {
        // A new private message was stored; the recount runs on this background thread.
        calculUnread();
    }

    /**
     * Same recount, requested from elsewhere by event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToCalculUnread(RoomCalculUnreadEvent event) {
        calculUnread();
    }

    /**
     * Sums the unread counts over this user's conversations from the local database, on the
     * calling thread. It then posts message 18 with the total in arg1 for the badge.
     */
    private void calculUnread() {
        ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        int chat = 0;
        if (!CommonUtil.isEmpty(list)) {
            for (ConversationTable conversation : list) {
                chat += conversation.getUnreadcount();
            }
        }
        Message msg = new Message();
        msg.arg1 = chat;
        msg.what = 18;
        mHandler.sendMessage(msg);
    }

    /**
     * Banner slots on screen; later gifts wait in mGiftPool.
     */
    private static final int MAX_GIFT_SIZE = 2;

    private ExecutorService mExecutorService;
    /**
     * Calls toggleAdmin for the user named in the event, the same call the management dialog's
     * set-admin button makes.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToDeleteAdmin(AdminEvent event) {
        toggleAdmin(getRoomNumber(), event.getUserid());
    }

    /**
     * Sends a co-host request for the given user and confirms it with a toast.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToRequestContact(ContactEvent event) {
        applyLianMai(getRoomNumber(), event.getUsernumber(), event.getUserid());
        showToastShort("连麦请求已发出");
    }

    /**
     * Event 0 follows the anchor and marks the room followed. Event 1 only marks it unfollowed
     * locally, and other values are ignored. The header is redrawn through message 9.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToFocusRoomer(FocusRoomerEvent event) {
        switch (event.getEvent()) {
            case 0:
                focusRoomer();
                mRoomInfo.setIsfav("1");
                notifyZhuboInfo();
                break;
            case 1:
                mRoomInfo.setIsfav("0");
                notifyZhuboInfo();
                break;
        }
    }

    /**
     * Forwards to the base switchChat overload with this room and the target user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSwitchChat(SwitchChatEvent event) {
        switchChat(getRoomNumber(), event.getUserid());
    }

    /**
     * On loss of network it shows a tip whose dismissal finishes the activity, stops the stream
     * according to the mode, and disconnects from the service. A regained network does nothing
     * here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetWorkChanged(NetWorkChangeEvent event) {
        if (!event.isAvailable()){
            showNetLostTip();
            if (getMode() == MODE_PLAY) {
                stopPublish();
            } else {
                stopPlay();
            }
            disconnectFromService();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowGuanliDialog(GuanLiDialogEvent event) {
        showGuanliDialog(event.getUserid(), event.isban());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSendGift(SendGiftEvent event) {
        showGiftDialog(event.getUserid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPlayWebGame(GameEvent event) {
        showGameDialog(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowFHBDialog(FHBEvent event) {
        showFHBDialog();
    }


    /**
     * Temp file paths currently being downloaded by prepareLuxuryPic2.
     */
    private ArrayList<String> mLoadingLux;

    /**
     * Runs on a background thread. Each file is downloaded to DIR.ROOMTEMP and copied into
     * DIR.ROOM. If another call is already downloading the same temp path, this one calls itself
     * again at once. A failed download or copy marks the picture with type -1, which skips
     * playback. For a plist picture, the matching png and mp3 are fetched by replacing plist in
     * the name and URL (fire.plist gives fire.png and fire.mp3). A missing mp3 does not mark
     * failure, and a present one plays at volume 0.2.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void prepareLuxuryPic2(LuxuryPic luxuryPic) {
        if (mLoadingLux == null) {
            mLoadingLux = new ArrayList<>();
        }
        File file = new File(DIR.ROOM + "/" + luxuryPic.getName());
        File tempfile = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName());
        luxuryPic.setLocalpath(file.getAbsolutePath());
        if (!file.exists()) {
            if (mLoadingLux.contains(tempfile.getAbsolutePath())) {
                prepareLuxuryPic2(luxuryPic);
                return;
            }
            mLoadingLux.add(tempfile.getAbsolutePath());
            HttpUtils.ExecuteResponse response = HttpUtils.getInstance().loadFile( luxuryPic.getUrl(), tempfile.getAbsolutePath(), new ProgressListener() {
                @Override
                public void onProgress(long progress, long total, boolean done) {
                    super.onProgress(progress, total, done);
                    LogDebug.d("tag_http", "requestprogress--" + progress + "/" + total + "|isdone=" + done);
                }
            });
            if (response != null) {
                boolean copy = CommonUtil.copyFileResult(tempfile.getAbsolutePath(), file.getAbsolutePath());
                if (!copy) {
                    luxuryPic.setType(-1);
                }
            } else {
                luxuryPic.setType(-1);
            }
            mLoadingLux.remove(tempfile.getAbsolutePath());
        }
        if (luxuryPic.getType() != -1 && luxuryPic.getName().contains("plist")) {
            File png = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "png"));
            File temppng = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "png"));
            if (!png.exists()) {
                if (mLoadingLux.contains(temppng.getAbsolutePath())) {
                    prepareLuxuryPic2(luxuryPic);
                    return;
                }
                mLoadingLux.add(temppng.getAbsolutePath());
                HttpUtils.ExecuteResponse response = HttpUtils.getInstance().loadFile(luxuryPic.getUrl().replace("plist", "png"), temppng.getAbsolutePath(), new ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        super.onProgress(progress, total, done);
                        LogDebug.d("tag_http", "requestprogress--" + progress + "/" + total + "|isdone=" + done);
                    }
                });
                if (response != null) {
                    boolean copy = CommonUtil.copyFileResult(temppng.getAbsolutePath(), png.getAbsolutePath());
                    if (!copy) {
                        luxuryPic.setType(-1);
                    }
                } else {
                    luxuryPic.setType(-1);
                }
                mLoadingLux.remove(temppng.getAbsolutePath());
            }
            File mp3 = new File(DIR.ROOM + "/" + luxuryPic.getName().replace("plist", "mp3"));
            File tempmp3 = new File(DIR.ROOMTEMP + "/" + luxuryPic.getName().replace("plist", "mp3"));
            if (!mp3.exists()) {
                if (mLoadingLux.contains(tempmp3.getAbsolutePath())) {
                    prepareLuxuryPic2(luxuryPic);
                    return;
                }
                mLoadingLux.add(tempmp3.getAbsolutePath());
                HttpUtils.ExecuteResponse response2 = HttpUtils.getInstance().loadFile(luxuryPic.getUrl().replace("plist", "mp3"), tempmp3.getAbsolutePath(), new ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        super.onProgress(progress, total, done);
                        LogDebug.d("tag_http", "requestprogress--" + progress + "/" + total + "|isdone=" + done);
                    }
                });
                if (response2 != null) {
                    CommonUtil.copyFileResult(tempmp3.getAbsolutePath(), mp3.getAbsolutePath());
                }
                mLoadingLux.remove(tempmp3.getAbsolutePath());
            }
            if (mp3.exists()) {
                try {
                    if (!isDestory){
                        MediaPlayerUtil.getInstance().play(mp3.getAbsolutePath(), 0.2f);
                    }
                } catch (Exception e) {
                }
            }
        }
        // The JSON depends on the type. Type 0 is a plist frame animation with its frame count
        // read from the plist and a fixed position and timing. Type 2 is an image with a shape
        // read from assets shape/<num>.txt. Type 3 is a scattered image with its count and bounds,
        // and any other type sends an empty object. The result goes to mHandler as message 8 with
        // the type in arg1.
        if (luxuryPic.getType() != -1 && !isDestory) {
            JSONObject jsonObject = new JSONObject();
            switch (luxuryPic.getType()) {
                case 0:
                    try {
                        jsonObject.put("plistName", luxuryPic.getLocalpath());
                        jsonObject.put("imageName", luxuryPic.getPrefix() + "00");
                        jsonObject.put("imageNum", getImgNum(luxuryPic.getPrefix() + ".plist"));
                        jsonObject.put("posX", 360);
                        jsonObject.put("posY", 800);
                        jsonObject.put("delay", 0.1);
                        jsonObject.put("delaydismiss", 0.2);
                        jsonObject.put("ratio", 1.44);
                    } catch (JSONException e) {
                    }
                    break;
                case 2:
                    try {
                        jsonObject.put("image", luxuryPic.getLocalpath());
                        jsonObject.put("shape", getFromAssets("shape/" + luxuryPic.getNum() + ".txt"));
                    } catch (JSONException e) {
                    }
                    break;
                case 3:
                    try {
                        jsonObject.put("image", luxuryPic.getLocalpath());
                        jsonObject.put("imageNum", luxuryPic.getNum());
                        jsonObject.put("minX", 10);
                        jsonObject.put("minY", 500);
                        jsonObject.put("maxX", 700);
                        jsonObject.put("maxY", 1100);
                        jsonObject.put("delaydismiss", 1);
                        jsonObject.put("ratio", 1);
                    } catch (JSONException e) {
                    }
                    break;
            }
            String params = jsonObject.toString();
            Message message = new Message();
            message.arg1 = luxuryPic.getType();
            message.what = 8;
            message.obj = params;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Counts frames by counting <key>frame</key> in the plist under DIR.ROOM; a file that cannot
     * be read gives 0. Example: a plist with 12 frame entries gives 12.
     */
    private int getImgNum(String fileName) {
        String res = "";
        try {
            File cache = new File(DIR.ROOM);
            File file = new File(cache, fileName);
            FileInputStream in = new FileInputStream(file);
            int size = (int) file.length();
            byte[] b = new byte[size];
            in.read(b);
            in.close();
            res = new String(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Pattern p = Pattern.compile("<key>frame</key>");
        Matcher m = p.matcher(res);
        int i = 0;
        while (m.find()) {
            i++;
        }
        return i;
    }

    /**
     * Reads an asset as text with the line breaks dropped. On failure it returns what was read so
     * far, possibly an empty string.
     */
    private String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources()
                    .getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null)
                result += line;
            bufReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Payload for a flying banner: type says which of the three info fields is set, and the caller
     * resolves avatartime before posting.
     */
    private class FlyItem implements Serializable {
        public static final int MESSAGE = 0;
        public static final int REDPACK = 1;
        public static final int LABA = 2;
        private int type;
        private String avatartime;
        private SFMInfo sfmInfo;
        private HBFInfo hbfInfo;
        private SANInfo sanInfo;

        public SANInfo getSanInfo() {
            return sanInfo;
        }

        public void setSanInfo(SANInfo sanInfo) {
            this.sanInfo = sanInfo;
        }

        public String getAvatartime() {
            return avatartime;
        }

        public void setAvatartime(String avatartime) {
            this.avatartime = avatartime;
        }

        public HBFInfo getHbfInfo() {
            return hbfInfo;
        }

        public void setHbfInfo(HBFInfo hbfInfo) {
            this.hbfInfo = hbfInfo;
        }

        public SFMInfo getSfmInfo() {
            return sfmInfo;
        }

        public void setSfmInfo(SFMInfo sfmInfo) {
            this.sfmInfo = sfmInfo;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Viewer row entry: WELCOME wraps a welcome event and GET a user from the server list. Every
     * reader switches on type to find the id, avatar time and VIP level.
     */
    private class UserItem implements Serializable {
        public static final int WELCOME = 0;
        public static final int GET = 1;
        private int type;
        private WelcomInfo welcominfo;
        private UserList.User user;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public WelcomInfo getWelcominfo() {
            return welcominfo;
        }

        public void setWelcominfo(WelcomInfo welcominfo) {
            this.welcominfo = welcominfo;
        }

        public UserList.User getUser() {
            return user;
        }

        public void setUser(UserList.User user) {
            this.user = user;
        }
    }

    /**
     * Chat line; type says which info field is set. MessageAdapter uses the type as its view type,
     * and createItemView inflates a layout only for the types it lists, so any type added to mMsgs
     * needs a case there.
     */
    private class MessageItem implements Serializable {
        public static final int PUBLIC = 0;
        public static final int REDPACK = 1;
        public static final int SYSTEM = 3;
        public static final int WELCOME = 4;
        public static final int BYE = 5;
        public static final int GIFT = 6;
        public static final int HEART = 7;
        private int type;
        private WelcomInfo welcominfo;
        private ByeInfo byeinfo;
        private PublicMsg publicmsg;
        private SYSInfo sysinfo;
        private SGGInfo sggInfo;//礼物
        private SKKInfo skkInfo;//爱心

        public SKKInfo getSkkInfo() {
            return skkInfo;
        }

        public void setSkkInfo(SKKInfo skkInfo) {
            this.skkInfo = skkInfo;
        }

        public SGGInfo getSggInfo() {
            return sggInfo;
        }

        public void setSggInfo(SGGInfo sggInfo) {
            this.sggInfo = sggInfo;
        }

        public SYSInfo getSysinfo() {
            return sysinfo;
        }

        public void setSysinfo(SYSInfo sysinfo) {
            this.sysinfo = sysinfo;
        }

        public PublicMsg getPublicmsg() {
            return publicmsg;
        }

        public void setPublicmsg(PublicMsg publicmsg) {
            this.publicmsg = publicmsg;
        }

        public ByeInfo getByeinfo() {
            return byeinfo;
        }

        public void setByeinfo(ByeInfo byeinfo) {
            this.byeinfo = byeinfo;
        }

        public WelcomInfo getWelcominfo() {
            return welcominfo;
        }

        public void setWelcominfo(WelcomInfo welcominfo) {
            this.welcominfo = welcominfo;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Banner adapter over mGifts. Every bind replays a 250 ms pop of the count, so each full
     * refresh after a combo pulses it. The recipient name is coloured from index 2, just after the
     * two-character prefix. Tapping a banner opens the sender's info, or closes the editor if it
     * is open.
     */
    private class GiftAdapter extends BaseAdapter<GiftHolder, MessageItem> {
        public GiftAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_room_gift, parent, false);
        }

        @Override
        protected GiftHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GiftHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GiftHolder holder, int position) {
            final MessageItem giftitem = getItem(position);
            Utils.showImage(getContext(), holder.iv_gift, 150, 150, NetConfig.getGift(giftitem.getSggInfo().getGiftimg()));
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(giftitem.getSggInfo().getFromid(), giftitem.getSggInfo().getUpdate_avatar_time()));
            holder.tv_count.setText(giftitem.getSggInfo().getGiftcount());
            SpannableString spanString = new SpannableString("送了" + giftitem.getSggInfo().getToname() + " " + giftitem.getSggInfo().getGiftname());
            spanString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.live_chat)), 2, 2 + giftitem.getSggInfo().getToname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tv_content.setText(spanString);
            holder.tv_name.setText(giftitem.getSggInfo().getFromname());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(holder.tv_count, "scaleX", 1f, 0.5f, 1.4f, 1f).setDuration(250),
                    ObjectAnimator.ofFloat(holder.tv_count, "scaleY", 1f, 0.5f, 1.4f, 1f).setDuration(250)
            );
            set.start();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isZhuboIn) {
                        if (isOpenEdit) {
                            closeEdit();
                        } else {
                            showViewerInfo(giftitem.getSggInfo().getFromid());
                        }
                    }
                }
            });
        }
    }

    private class GiftHolder extends RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @Inject(R.id.iv_gift)
        public ImageView iv_gift;
        @Inject(R.id.tv_count)
        public MagicTextView tv_count;
        @Inject(R.id.tv_name)
        public TextView tv_name;
        @Inject(R.id.tv_content)
        public TextView tv_content;

        public GiftHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Chat adapter over mMsgs. PUBLIC, WELCOME, BYE and GIFT share one layout; SYSTEM and HEART
     * have their own.
     */
    private class MessageAdapter extends BaseAdapter<MessageHolder, MessageItem> {
        public MessageAdapter(Context context, ArrayList<MessageItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case MessageItem.PUBLIC:
                case MessageItem.WELCOME:
                case MessageItem.BYE:
                case MessageItem.GIFT:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_public, parent, false);
                    break;
                case MessageItem.SYSTEM:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_system, parent, false);
                    break;
                case MessageItem.HEART:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_heart, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected MessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new MessageHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(MessageHolder holder, int position) {
            // Without room info nothing is bound, since the anchor check below needs the anchor's
            // id.
            if ((mRoomInfo==null)){
                return;
            }
            MessageItem item = getItem(position);
            String userid = null;
            String level = "";
            boolean needlevel = false;
            switch (item.getType()) {
                case MessageItem.SYSTEM:
                    needlevel = false;
                    holder.tv_content.setText(item.getSysinfo().getMsg());
                    break;
                // The colour covers the name and the separator after it: name.length() + 1
                // characters.
                case MessageItem.PUBLIC:
                    String name = item.getPublicmsg().getFromname();
                    userid = item.getPublicmsg().getFromid();
                    level = item.getPublicmsg().getFromlevel();
                    needlevel = true;
                    String content = name + "：" + item.getPublicmsg().getContent();
                    SpannableString spanString = new SpannableString(content);
                    int color = getContext().getResources().getColor(R.color.live_chat_name);
                    spanString.setSpan(new ForegroundColorSpan(color), 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString);
                    break;
                case MessageItem.WELCOME:
                    String name2 = item.getWelcominfo().getUserinfo().getNickname();
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    level = String.valueOf(item.getWelcominfo().getUserinfo().getRichlevel());
                    needlevel = false;
                    String carname = "";
                    final WelcomInfo.Car car = item.getWelcominfo().getCar();
                    if (car != null) {
                        carname = car.getGiftname();
                    }
                    String content2;
                    if (CommonUtil.isEmpty(carname)) {
                        content2 = "欢迎 " + name2 + " 进入房间";
                        SpannableString spanString2 = new SpannableString(content2);
                        int color2 = getContext().getResources().getColor(R.color.live_chat);
                        spanString2.setSpan(new ForegroundColorSpan(color2), 0, spanString2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanString2);

                    } else {
                        // With a car, the line is the name, a space, a two-character verb, a
                        // space, the car name and the ending. The gift colour spans those four
                        // characters plus the car name; for example, the name Ann and the car Jet
                        // colour indexes 3 to 10.
                        content2 = name2 + " 乘坐 " + carname + " 进入房间";
                        SpannableString spanString2 = new SpannableString(content2);
                        int color2 = getContext().getResources().getColor(R.color.live_chat);
                        spanString2.setSpan(new ForegroundColorSpan(color2), 0, spanString2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int color3 = getContext().getResources().getColor(R.color.gift_chat);
                        spanString2.setSpan(new ForegroundColorSpan(color3), name2.length(), name2.length() + 4 + carname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_content.setText(spanString2);
                    }
                    break;
                case MessageItem.BYE:
                    name = item.getByeinfo().getNickname();
                    userid = item.getByeinfo().getUserid();
                    level = String.valueOf(item.getByeinfo().getLevel());
                    needlevel = true;
                    content = name + "离开了房间";
                    SpannableString spanString3 = new SpannableString(content);
                    color = getContext().getResources().getColor(R.color.live_chat);
                    spanString3.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString3);
                    break;
                // Four coloured parts: the sender name, the two-character verb, the recipient
                // name, and a tail made of the count, one measure character and the gift name.
                // Example: count "10" and gift name Rose colour the last 2 + 1 + 4 = 7 characters.
                case MessageItem.GIFT:
                    SGGInfo gift = item.getSggInfo();
                    String name4 = gift.getFromname();
                    userid = gift.getFromid();
                    level = gift.getFromlevel();
                    needlevel = true;
                    String content4 = name4 + "送了" + gift.getToname() + gift.getGiftcount() + "个" + gift.getGiftname();
                    SpannableString spanString4 = new SpannableString(content4);
                    color = getContext().getResources().getColor(R.color.live_chat_name);
                    spanString4.setSpan(new ForegroundColorSpan(color), 0, name4.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    color = getContext().getResources().getColor(R.color.gift_chat);
                    spanString4.setSpan(new ForegroundColorSpan(color), name4.length(), name4.length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    color = getContext().getResources().getColor(R.color.live_chat_name);
                    spanString4.setSpan(new ForegroundColorSpan(color), name4.length() + 2, name4.length() + 2 + gift.getToname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    color = getContext().getResources().getColor(R.color.gift_chat);
                    spanString4.setSpan(new ForegroundColorSpan(color), spanString4.length() - gift.getGiftname().length() - gift.getGiftcount().length() - 1, spanString4.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString4);
                    break;
                // The text is the name, a three-character verb and the word heart. An image span,
                // picked at random from nine drawables, replaces those five letters, from
                // name.length() + 3 to name.length() + 8.
                case MessageItem.HEART:
                    String name5 = item.getSkkInfo().getName();
                    userid = item.getSkkInfo().getUserid();
                    level = item.getSkkInfo().getLevel();
                    needlevel = true;
                    Random random = new Random();
                    String content5 = name5 + "点亮了heart";
                    SpannableString spanString5 = new SpannableString(content5);
                    int[] resid = new int[]{
                            R.drawable.heart0,
                            R.drawable.heart1,
                            R.drawable.heart2,
                            R.drawable.heart3,
                            R.drawable.heart4,
                            R.drawable.heart5,
                            R.drawable.heart6,
                            R.drawable.heart7,
                            R.drawable.heart8
                    };
                    spanString5.setSpan(new VerticalImageSpan(getContext(), resid[random.nextInt(9)]),
                            name5.length()+3, name5.length()+8,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    color = getContext().getResources().getColor(R.color.live_chat_name);
                    spanString5.setSpan(new ForegroundColorSpan(color), 0, name5.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_content.setText(spanString5);
                    break;
            }
            // Lines about the anchor show the anchor badge instead of a level. Other lines show
            // the level image and number from LevelTableManager, or hide the level area if the
            // rank is unknown. Errors here are swallowed and the line keeps its text.
            if (needlevel) {
                try {
                    if (mRoomInfo.getUserid().equals(userid)) {
                        holder.iv_anchor.setVisibility(View.VISIBLE);
                        holder.levelRL.setVisibility(View.GONE);
                    } else {
                        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(level);
                        if (levelTable == null) {
                            holder.levelRL.setVisibility(View.INVISIBLE);
                        } else {
                            Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                            holder.tv_level.setText(levelTable.getLevel());
                            holder.levelRL.setVisibility(View.VISIBLE);
                        }
                        holder.iv_anchor.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            } else {
                try {
                    holder.iv_anchor.setVisibility(View.GONE);
                    holder.levelRL.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
            // Tapping the text opens the author's info, or closes the editor if it is open; lines
            // with no user id get no listener.
            if (!CommonUtil.isEmpty(userid)) {
                if (holder.tv_content != null) {
                    final String finalUserid = userid;
                    holder.tv_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isZhuboIn) {
                                if (isOpenEdit) {
                                    closeEdit();
                                } else {
                                    showViewerInfo(finalUserid);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private class MessageHolder extends RecyclerView.ViewHolder {
        @Inject(R.id.iv_anchor)
        public ImageView iv_anchor;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.tv_content)
        public TextView tv_content;

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Viewer row adapter. It shows the avatar from the user id and avatar time, and a VIP badge
     * when the VIP level is set and not "0"; a tap opens the viewer's info unless the editor is
     * open.
     */
    private class ViewerListAdapter extends BaseAdapter<ViewerHolder, UserItem> {
        public ViewerListAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_room_viewer, parent, false);
        }

        @Override
        protected ViewerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ViewerHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ViewerHolder holder, int position) {
            UserItem item = getItem(position);
            String userid = "";
            String avatartime = "";
            String vip = "";
            switch (item.getType()) {
                case UserItem.WELCOME:
                    userid = item.getWelcominfo().getUserinfo().getUserid();
                    avatartime = item.getWelcominfo().getUserinfo().getUpdate_avatar_time();
                    vip = item.getWelcominfo().getUserinfo().getViplevel();
                    break;
                case UserItem.GET:
                    userid = item.getUser().getUserid();
                    avatartime = item.getUser().getUpdate_avatar_time();
                    vip = item.getUser().getViplevel();
                    break;
            }
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(userid, avatartime));
            if (!CommonUtil.isEmpty(vip) && !vip.equals("0")) {
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            final String finalUserid = userid;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isZhuboIn) {
                        if (isOpenEdit) {
                            closeEdit();
                        } else {
                            showViewerInfo(finalUserid);
                        }
                    }
                }
            });
        }
    }

    private class ViewerHolder extends RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;

        public ViewerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * True while the overlay has been slid away; changed only by completeViewsTranslationX, at the
     * end positions.
     */
    private boolean isViewsClear = false;
    /**
     * Commit thresholds for swipes. afterOnCreate replaces these defaults with a third of the
     * display height and the width divided by 3.5.
     */
    private float MOVE_OFF = 250;
    private float MOVE_OFF_X = 100;
    private long downTime = 0;
    private boolean movedX;
    private float downX;
    private float downY;
    private boolean msgListIdle = true;
    /**
     * Created on the thread that constructs the activity, so every case runs on the main thread.
     * Callbacks from other threads post here by code rather than touching views. Codes 20, 21, 26
     * and 27 repost while their slide continues.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onGetRoomInfoSuccess(mRoomInfo);
                    break;
                // Network-lost tip, created once; dismissing it finishes the activity.
                case 1:
                    if (mNetLostTip == null){
                        mNetLostTip = new TipDialog(BaseRoomActivity.this);
                        mNetLostTip.setTitle("温馨提示");
                        mNetLostTip.setTip("您的网络已断开");
                        mNetLostTip.setConfirm("离开");
                        mNetLostTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                    }
                    mNetLostTip.show();
                    break;
                case 2:
                    tv_count.setText(mViewerCount);
                    break;
                // Follows the newest message only while the list is idle, so a user reading older
                // lines is not pulled to the bottom.
                case 3:
                    mMsgAdapter.notifyDataSetChanged();
                    if (mMsgs.size() > 0 && msgListIdle) {
                        rv_msg.scrollToPosition(mMsgs.size() - 1);
                    }
                    break;
                case 4:
                    if (mOnKickOutTip == null) {
                        mOnKickOutTip = new TipDialog(BaseRoomActivity.this);
                        mOnKickOutTip.setTitle("温馨提示");
                        mOnKickOutTip.setTip("您已被管理员踢出房间");
                        mOnKickOutTip.setConfirm("离开");
                        mOnKickOutTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                    }
                    mOnKickOutTip.show();
                    break;
                // Logged in elsewhere: dismissing the tip cancels the account session, exits the
                // app and opens the pre-login screen.
                case 5:
                    if (mCutOffTip == null) {
                        mCutOffTip = new TipDialog(BaseRoomActivity.this);
                        mCutOffTip.setTitle("温馨提示");
                        mCutOffTip.setTip("您已在其他地方登录");
                        mCutOffTip.setConfirm("重新登录");
                        mCutOffTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                App.getApp().cancelAccount(getThis());
                                App.getApp().exitApplication();
                                startActivity(PreLoginActivity.class);
                            }
                        });
                    }
                    mCutOffTip.show();
                    break;
                case 6:
                    mGiftAdapter.notifyDataSetChanged();
                    if (mGifts.size() > 0) {
                        rv_gift.scrollToPosition(mGifts.size() - 1);
                    }
                    break;
                // Removes a banner only when its gift time is at least TIME_DELAY_GIFT_PLUS old.
                // GiftHandlerEvent then makes reGetGift fill the freed slot from the pool.
                case 7:
                    MessageItem deleteitem = (MessageItem) msg.obj;
                    if (Math.abs(deleteitem.getSggInfo().getTime() - CommonUtil.getCurrentMS()) >= TIME_DELAY_GIFT_PLUS) {//不是最新，就不删
                        mGifts.remove(deleteitem);//这个方法中上面判断条件加上了时间，所以不过时的礼物不会被删除
                        mGiftAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new GiftHandlerEvent());
                    }
                    break;
                // Header redraw. The follow button shows only in MODE_WATCH, and only while isfav
                // is not "1".
                case 9:
                    Utils.showImage(BaseRoomActivity.this, iv_avatar, 100, 100, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
                    tv_nick.setText(mRoomInfo.getNickname());
                    tv_totalpoint.setText(fixTotalPoint(mRoomInfo.getTotalpoint()));
                    tv_roomnumber.setText(getRoomNumber());
                    if (!CommonUtil.isEmpty(mRoomInfo.getViplevel()) && !mRoomInfo.getViplevel().equals("0")) {
                        iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        iv_vip.setVisibility(View.INVISIBLE);
                    }
                    if (getMode() == MODE_WATCH) {
                        if (mRoomInfo.getIsfav().equals("1")) {
                            tv_follow.setVisibility(View.GONE);
                        } else {
                            tv_follow.setVisibility(View.VISIBLE);
                            tv_follow.setText("关注");
                        }
                    } else {
                        tv_follow.setVisibility(View.GONE);
                    }
                    break;
                // The listener is replaced for every packet; opening a packet calls takePacket
                // with its uuid for this room.
                case 10:
                    redpackFL.setListener(new RedPackFramLayout.Listener() {
                        @Override
                        public void onOpen(String uuid) {
                            takePacket(getRoomNumber(), uuid);
                        }
                    });
                    redpackFL.addPack((HBFInfo) msg.obj);
                    break;
                // Grab notification sliding in from the top into notifyFL: a 150 ms animation,
                // shown for 1 s.
                case 11:
                    Configuration configuration = new Configuration.Builder()
                            .setAnimDuration(150).setDispalyDuration(1000).build();
                    View notifyview = LayoutInflater.from(BaseRoomActivity.this).inflate(R.layout.layout_redpack_notification, null);
                    HBQInfo hbqInfo = (HBQInfo) msg.obj;
                    TextView tv_who = (TextView) notifyview.findViewById(R.id.tv_who);
                    TextView tv_num = (TextView) notifyview.findViewById(R.id.tv_num);
                    tv_who.setText(hbqInfo.getUsername());
                    tv_num.setText(hbqInfo.getGet());
                    NotificationView view = NotificationView.build(BaseRoomActivity.this, Effects.slideOnTop, R.id.notifyFL, notifyview, configuration);
                    view.show();
                    break;
                case 12:
                    serviceredpackFL.setListener(new ServiceRedPackFramLayout.Listener() {
                        @Override
                        public void onOpen(String uuid) {
                            takePacket(getRoomNumber(), uuid);
                        }
                    });
                    serviceredpackFL.addPack((HBFInfo) msg.obj);
                    break;
                case 13:
                    if (mForceCloseDialog == null) {
                        mForceCloseDialog = new TipDialog(BaseRoomActivity.this);
                        mForceCloseDialog.setTitle("温馨提示");
                        mForceCloseDialog.setTip("该房间已被关闭");
                        mForceCloseDialog.setConfirm("离开");
                        mForceCloseDialog.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                    }
                    mForceCloseDialog.show();
                    break;
                // The confirm listener is replaced for each request, so approving answers the most
                // recent request shown.
                case 14:
                    if (mLianMaiConfirm == null) {
                        mLianMaiConfirm = new ConfirmDialog(BaseRoomActivity.this);
                        mLianMaiConfirm.setTitle("连麦请求");
                        mLianMaiConfirm.setConfirm("同意");
                    }
                    final LianMaiRequestInfo info = (LianMaiRequestInfo) msg.obj;
                    mLianMaiConfirm.setListener(new ConfirmDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            agreeLianMai(getRoomNumber(), info.getUsernumber());
                        }
                    });
                    mLianMaiConfirm.setTip(info.getNickname() + "请求连麦");
                    mLianMaiConfirm.show();
                    break;
                // Approved co-host: publish to the user's second push address and show the contact
                // button.
                case 15:
                    setPushAddress1(App.getApp().getUserInfo().getPush_video_add2());
                    startPublish1();
                    iv_contact.setVisibility(View.VISIBLE);
                    break;
                // Receives a co-host stream. startPlay1 acts only in MODE_PLAY, and only there is
                // the contact button shown.
                case 16:
                    setPullAddress1(msg.obj.toString());
                    startPlay1();
                    if (getMode() == MODE_PLAY) {
                        iv_contact.setVisibility(View.VISIBLE);
                    }
                    break;
                // Someone left the mic: stop whichever session is running.
                case 17:
                    if (is1Living) {
                        stopPublish1();
                    }
                    if (is1Watching) {
                        stopPlay1();
                    }
                    iv_contact.setVisibility(View.GONE);
                    break;
                // Unread badge from calculUnread's total in arg1.
                case 18:
                    int messagecount = msg.arg1;
                    if (messagecount > 0) {
                        tv_unread.setText(String.valueOf(messagecount));
                        tv_unread.setVisibility(View.VISIBLE);
                    } else {
                        tv_unread.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 19:
                    // Gifts are added on the connection's thread, possibly several before this
                    // runs, so the whole list is refreshed rather than one inserted position.
                    mGiftAdapter.notifyDataSetChanged();
                    if (mGifts.size() > 0) {
                        rv_gift.scrollToPosition(mGifts.size() - 1);
                    }
                    break;
                case 20:
                    completeCoverTranslationY((Float) msg.obj);
                    break;
                case 21:
                    restoreCoverTranslationY((Float) msg.obj);
                    break;
                case 22:
                    onCoverTranslationYFinish((Float) msg.obj);
                    break;
                case 23:
                    if (!CommonUtil.isEmpty(mTopCover)) {
                        Utils.preLoad(BaseRoomActivity.this, mTopCover);
                    }
                    break;
                case 24:
                    if (!CommonUtil.isEmpty(mBottomCover)){
                        Utils.preLoad(BaseRoomActivity.this, mBottomCover);
                    }
                    break;
                // Publishing side of a co-host session. The main RTC picture fills the frame and
                // the sub picture sits 60 percent across and 50 percent down at 35 percent size,
                // with main screen 2 where startPlay1 uses 1. It then joins the room's RTC session
                // and sets the volume to the current music level ratio. stopPlay halts the normal
                // playback, which stopPublish1 later resumes with startPlay.
                case 25:
                    mPublisher1.setRTCMainScreenRect(0f,0f,1f,1f,2);
                    mPublisher1.setRTCSubScreenRect(0.6f,0.5f,0.35f,0.35f,2);
                    mPublisher1.setRTCMainScreen(2);
                    startLianMai(getRoomNumber());
                    mPublisher1.startRTC(getRoomNumber());
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    float streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mPublisher1.setSpeakerphoneVolume(streamVolume / streamMax);
                    stopPlay();
                    break;
                case 26:
                    completeViewsTranslationX((Float) msg.obj);
                    break;
                case 27:
                    restoreViewsTranslationX((Float) msg.obj);
                    break;
            }
        }
    };

    /**
     * Points longer than five characters are shown in units of ten thousand with two decimals and
     * a suffix: "123456" becomes 12.3456 formatted with 0.00. Values of five characters or fewer,
     * and values that do not parse, are shown as given; an empty value shows as "0".
     */
    private String fixTotalPoint(String totalpoint) {
        String res = totalpoint;
        if (CommonUtil.isEmpty(res)) {
            res = "0";
        } else {
            if (res.length() > 5) {
                try {
                    long pointl = Long.parseLong(totalpoint);
                    double fix = pointl / 10000.0;
                    res = CommonUtil.formatDecimal(fix, "0.00") + "万";
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    /**
     * Back presses do nothing: the empty body never calls super, so the back key does not finish
     * this activity.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Tip dialogs built on first use by handler codes 5, 4 and 1.
     */
    private TipDialog mCutOffTip;
    private TipDialog mOnKickOutTip;
    private TipDialog mNetLostTip;
    /**
     * Whether the anchor is in the room. onGetRoomInfo and onZhuboConnected set it, and
     * onZhuboDisConnected clears it.
     */
    private boolean isZhuboIn = false;
}
