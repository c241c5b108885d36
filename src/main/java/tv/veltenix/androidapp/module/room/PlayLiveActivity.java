package tv.veltenix.androidapp.module.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.room.RoomInfo;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.dialog.FinishLiveDialog;

/**
 * Anchor side of a live room (mode 0) in the anchor's own room. The anchor's details are reloaded
 * first (room number, push address, fans and points). The camera preview runs from the start
 * under a panel where the anchor picks a topic; "开始直播" opens the show (startshow), joins
 * the room and publishes to the anchor's push address. Closing asks through FinishLiveDialog, ends
 * the show (endshow) and opens the summary with the viewer count and the fans and points held at
 * the start.
 */
public class PlayLiveActivity extends BaseRoomActivity {
    @Inject(R.id.startRL)
    private RelativeLayout startRL;
    @Inject(R.id.tv_topic)
    private TextView tv_topic;
    @Inject(R.id.tv_start)
    private TextView tv_start;
    @Inject(R.id.iv_close)
    private ImageView iv_close;

    private static final int REQUEST_TOPIC = 1;
    private String mTitle = "";
    /** startshow succeeded and endshow was not sent yet. */
    private boolean isShowing = false;
    private int mStartFans;
    private int mStartPoint;
    private FinishLiveDialog mFinishDialog;

    @Override
    protected String getRoomNumber() {
        return App.getApp().getUserInfo().getUserNumber();
    }

    @Override
    protected int getMode() {
        return MODE_PLAY;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_playlive);
    }

    @Override
    protected void onSetListener() {
        super.onSetListener();
        tv_topic.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_topic:
                startActivityForResult(new Intent(this, TopicChooseActivity.class), REQUEST_TOPIC);
                break;
            case R.id.tv_start:
                startShow();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    UserDetailResponse response = new Gson().fromJson(result, UserDetailResponse.class);
                    if (NetConfig.CODE_SUCCESS.equals(response.getApi_code())) {
                        App.getApp().saveUserInfo(response);
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TOPIC && resultCode == RESULT_OK && data != null) {
            mTitle = data.getStringExtra("title");
            tv_topic.setText(mTitle);
        }
    }

    /**
     * Keeps the fans and points of the start for the summary, then opens the show; the room is
     * joined once the server confirms it.
     */
    private void startShow() {
        UserInfo userInfo = App.getApp().getUserInfo();
        mStartFans = (int) userInfo.getFannum();
        try {
            mStartPoint = Integer.parseInt(userInfo.getTotalpoint());
        } catch (NumberFormatException e) {
            mStartPoint = 0;
        }
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action(NetConfig.startshow);
        params.add("roomnumber", getRoomNumber());
        params.add("token", userInfo.getToken());
        params.add("title", mTitle);
        HttpUtils.getInstance().url(NetConfig.HOST + NetConfig.iumobileapiindex).params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                dismissBbProgress();
                showToastShort("开播失败，请检查网络");
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                dismissBbProgress();
                try {
                    if (NetConfig.CODE_SUCCESS.equals(new JSONObject(responseInfo).optString("code"))) {
                        isShowing = true;
                        startRL.setVisibility(View.GONE);
                        connectToRoom();
                        return;
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                showToastShort("开播失败");
            }
        });
    }

    @Override
    protected void onGetRoomInfoSuccess(RoomInfo roomInfo) {
        super.onGetRoomInfoSuccess(roomInfo);
        setPushAddress(App.getApp().getUserInfo().getPush_video_add2());
        startPublish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop paused the stream; it goes on while the show is open (nothing while still live).
        if (isShowing) {
            startPublish();
        }
    }

    @Override
    protected void onClickClose() {
        super.onClickClose();
        if (isShowing) {
            showFinishDialog();
        } else {
            finish();
        }
    }

    @Override
    public void kickOut() {
        super.kickOut();
        stopPublish();
        disconnectFromService();
    }

    @Override
    protected void onForceClose() {
        super.onForceClose();
        stopPublish();
        disconnectFromService();
    }

    private void showFinishDialog() {
        if (mFinishDialog == null) {
            mFinishDialog = new FinishLiveDialog(this);
            mFinishDialog.setListener(new FinishLiveDialog.Listener() {
                @Override
                public void onClose() {
                    finishShow();
                }
            });
        }
        mFinishDialog.show();
    }

    /**
     * Stops publishing and any link-mic call, ends the show and opens the summary whatever the
     * server answers, since the stream is already down.
     */
    private void finishShow() {
        stopPublish();
        if (is1Watching) {
            stopPlay1();
        }
        showBbProgress();
        endShow(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable exception) {
                toFinishPage();
            }

            @Override
            public void onHttpSuccess(String responseInfo) {
                toFinishPage();
            }
        });
    }

    private void endShow(HttpUtils.HttpListener listener) {
        isShowing = false;
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action(NetConfig.endshow);
        params.add("roomnumber", getRoomNumber());
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().url(NetConfig.HOST + NetConfig.iumobileapiindex).params(params).executeGet(listener);
    }

    private void toFinishPage() {
        dismissBbProgress();
        disconnectFromService();
        Intent intent = new Intent(this, PlayLiveFinishActivity.class);
        intent.putExtra("count", getViewerCount());
        intent.putExtra("fans", mStartFans);
        intent.putExtra("point", mStartPoint);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Leaving any other way (kicked out, closed by the server, cut off) still ends the show.
        if (isShowing) {
            endShow(new HttpUtils.HttpListener());
        }
        super.onDestroy();
    }
}
