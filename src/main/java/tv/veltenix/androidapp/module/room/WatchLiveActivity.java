/*
 * Viewer side of a live room built on BaseRoomActivity. It takes the room number from the intent
 * and connects; when room info arrives it either starts playback or shows the closed overlay until
 * the anchor connects. Switching rooms, through a new intent or a swipe up or down, tears down
 * playback and the connection and reconnects with the new number. A main-thread Handler carries
 * three actions: 0 hides the overlay and plays, 1 stops and shows the overlay with the viewer
 * count, 2 shows a delayed hint to follow the anchor. Share buttons use the Umeng share SDK and
 * report each successful share to the server.
 */
package tv.veltenix.androidapp.module.room;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.event.ReleaseOutStop;
import tv.veltenix.androidapp.pojo.room.RoomInfo;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;

public class WatchLiveActivity extends BaseRoomActivity {
    @Inject(R.id.tv_count1)
    private TextView tv_count1;
    @Inject(R.id.iv_sina)
    private ImageView iv_sina;
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;
    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;
    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;

    private RoomInfo mRoomInfo;
    private ConfirmDialog mExitConfirm;
    /**
     * Static, so it outlives any one instance; onDestroy sets it back to null.
     */
    public static IMediaPlayer mIMediaPlayer;

    /**
     * Returned by getRoomNumber, set from the "roomnumber" extra and replaced by onSkipToRoom
     * before it reconnects.
     */
    private String mRoomNumber;

    @Override
    protected String getRoomNumber() {
        return mRoomNumber;
    }

    @Override
    protected int getMode() {
        return MODE_WATCH;
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String roomnumber = intent.getStringExtra("roomnumber");
        onSkipToRoom(roomnumber);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_watchlive);
    }

    @Override
    protected void initViews() {
        super.initViews();
        enableAnchorMore(false);
    }

    @Override
    protected void onSetListener() {
        super.onSetListener();
        tv_backhome.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own buttons first; this switch covers only the buttons
        // registered in onSetListener.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.iv_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.iv_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.iv_weixincircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_backhome:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        connectToRoom();
    }

    @Override
    protected void onGetRoomInfoSuccess(RoomInfo roomInfo) {
        super.onGetRoomInfoSuccess(roomInfo);
        // Later callbacks such as onMoveDown, onMoveUp, share, onPlayStart and onConnectedToRoom
        // read mRoomInfo, so they rely on this having run first.
        mRoomInfo = roomInfo;
        // Playback starts only if the anchor is already streaming. Otherwise the overlay stays
        // until onZhuboConnected sends message 0, which plays from this address.
        setPullAddress(mRoomInfo.getDownload_video_add());
        if (isZhuboIn()) {
            //已经推流了
            closeRL.setVisibility(View.INVISIBLE);
            startPlay();
        } else {
            //没有推流
            closeRL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onVideoRestart() {
        super.onVideoRestart();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onClickClose() {
        super.onClickClose();
        showExitConfirm();
    }

    @Override
    public void kickOut() {
        super.kickOut();
        stopPlay();
        disconnectFromService();
    }

    @Override
    protected void onForceClose() {
        super.onForceClose();
        stopPlay();
        disconnectFromService();
    }

    @Override
    protected void onMoveDown() {
        onSkipToRoom(mRoomInfo.getRoom_top());
        closeRL.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onZhuboDisConnected() {
        super.onZhuboDisConnected();
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onZhuboConnected() {
        super.onZhuboConnected();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onMoveUp() {
        onSkipToRoom(mRoomInfo.getRoom_bottom());
        closeRL.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSkipToRoom(String newRoomnumber) {
        // Example: while in room "1001", a request for "1001" or an empty number does nothing. The
        // teardown runs before mRoomNumber changes so it acts on the old room, and any pending
        // follow hint for the old room is cancelled.
        if (!CommonUtil.isEmpty(newRoomnumber) && !newRoomnumber.equals(getRoomNumber())) {
            clearRoomInfo();
            stopPlay();
            disconnectFromService();
            mRoomNumber = newRoomnumber;
            connectToRoom();
            mHandler.removeMessages(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIjkView() != null) {
            // Each resume reapplies the current music-stream volume to both the left and right
            // channels of the player view.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            getIjkView().setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Override
    protected void onPause() {
        // Cancels the pending follow hint so it does not appear while the screen is in the
        // background.
        mHandler.removeMessages(2);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mHandler.removeMessages(2);
        mIMediaPlayer = null;
        // The share dialogs hold this screen; the static settings let go of them.
        Config.dialog = null;
        Config.wxdialog = null;
        super.onDestroy();
    }

    @Override
    protected void onConnectedToRoom() {
        super.onConnectedToRoom();
        // The hint is scheduled only when isfav is "0" and this activity is in the foreground, and
        // it fires after 10 * 1000 = 10,000 ms.
        if ("0".equals(mRoomInfo.getIsfav())) {
            if (CommonUtil.isForeground(this, getClass().getName())) {
                mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
            }
        }
    }

    @Override
    protected void onPlayPrepared() {
        // Removes the cover that onPlayStart put up, once the stream is ready to show.
        hideCover();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToReleaseOutStop(ReleaseOutStop releaseOutStop) {
    }

    @Override
    protected void onPlayStart() {
        // With no uploaded cover, the anchor's avatar, keyed by user id and avatar update time,
        // serves as the cover.
        if (CommonUtil.isEmpty(mRoomInfo.getUpload_cover())) {
            showCover(NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
        } else {
            showCover(NetConfig.getCover(mRoomInfo.getUpload_cover()));
        }
    }


    /**
     * Built once and reused on later close taps. Confirming stops the main playback plus any
     * secondary stream flagged by is1Living or is1Watching, then finishes.
     */
    private void showExitConfirm() {
        if (mExitConfirm == null) {
            mExitConfirm = new ConfirmDialog(this);
            mExitConfirm.setTitle("温馨提示");
            mExitConfirm.setTip("您确定要离开房间吗?");
            mExitConfirm.setConfirm("确定");
            mExitConfirm.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    stopPlay();
                    if (is1Living) {
                        stopPublish1();
                    }
                    if (is1Watching) {
                        stopPlay1();
                    }
                    finish();
                }
            });
        }
        mExitConfirm.show();
    }

    private void share(SHARE_MEDIA platform) {
        // Sharing needs the target platform's app installed. The content is the anchor's avatar,
        // the show title or the nickname with a suffix, and a link built from HOST plus "live/"
        // plus the room number. Without the app, only the five listed platforms show a toast.
        if (UMShareAPI.get(this).isInstall(this, platform)) {
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            ShareAction shareAction = new ShareAction(this);
            shareAction.setPlatform(platform)
                    .withMedia(image)
                    .withTitle(CommonUtil.isEmpty(mRoomInfo.getShowtitle()) ? mRoomInfo.getNickname() + "的直播间" : mRoomInfo.getShowtitle())
                    .withText(mRoomInfo.getNickname() + "正在萌宠星球卖萌，还不进来围观")
                    .withTargetUrl(NetConfig.HOST + "live/" + getRoomNumber())
                    .setCallback(mUMShareListener);
            shareAction.share();
        } else {
            switch (platform) {
                case WEIXIN:
                    showToastShort("请先安装微信客户端");
                    break;
                case WEIXIN_CIRCLE:
                    showToastShort("请先安装微信客户端");
                    break;
                case QQ:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case QZONE:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case SINA:
                    showToastShort("请先安装新浪微博客户端");
                    break;
            }
        }
    }

    /**
     * Only a successful result is reported to the server; errors and cancellations are ignored.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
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
     * The request is sent with a default listener and its response is not read.
     */
    private void addShareCount() {
        HttpUtils.getInstance().interfaceapi("share/success?")
                .executeGet(new HttpUtils.HttpListener());
    }

    /**
     * Runs on the main thread, so the room callbacks post here instead of touching views directly.
     * Message 1 refreshes tv_count1 with the viewer count before showing the overlay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    closeRL.setVisibility(View.INVISIBLE);
                    startPlay();
                    break;
                case 1:
                    stopPlay();
                    tv_count1.setText(getViewerCount());
                    closeRL.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showToastShort("喜欢主播可以点左上方关注哦");
                    break;
            }
        }
    };
}
