/*
 * Shows another user's profile card inside a room and runs the actions offered on it. setUserId or
 * afterOnCreate first calls changeRelation to choose the visible buttons from mRelation, then
 * getUserInfo fetches the user's detail. Its callback stores mUserInfo and posts to mHandler,
 * which runs showUserInfo to fill the views. The follow and report buttons call further endpoints,
 * while gift, private message and contact post EventBus events for the room and then dismiss the
 * card. mUserInfo and isBan are the shared state: the follow, private-message and contact buttons
 * do nothing until mUserInfo is loaded, and onSwitchClick keeps isBan in step.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.entity.event.ContactEvent;
import tv.veltenix.androidapp.entity.event.FocusRoomerEvent;
import tv.veltenix.androidapp.entity.event.GuanLiDialogEvent;
import tv.veltenix.androidapp.entity.event.RoomChatEvent;
import tv.veltenix.androidapp.entity.event.SendGiftEvent;
import tv.veltenix.androidapp.entity.event.SwitchChatEvent;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

/**
 * Profile card for one user, opened from a room. mRelation picks which actions are offered. The
 * profile is loaded from users/detail, and the buttons act on that user.
 */
public class UserInfoDialog extends BaseDialog {

    /**
     * Values for mRelation, passed to setUserId. changeRelation switches on them, and guanliclick
     * tells reporting apart from managing. Any other value leaves the layout defaults.
     */
    public static final int SELF = 0;
    public static final int ZHUBO_GUANZONG = 1;
    public static final int GUANZONG_ZHUBO = 2;
    public static final int ADMIN_GUANZONG = 3;

    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.tv_shell)
    private TextView tv_cost;
    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.tv_place)
    private TextView tv_place;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;
    @Inject(R.id.tv_guanli)
    private TextView tv_guanli;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.tv_contact)
    private TextView tv_contact;
    @Inject(R.id.tv_private)
    private TextView tv_private;

    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.optionLL)
    private LinearLayout optionLL;
    @Inject(R.id.contactv)
    private View contactv;
    @Inject(R.id.tv_level)
    private TextView tv_level;


    private boolean isAnchor;//是否是主播
    private int mRelation;//主播关注，观众关注，
    private String mUserId;
    /**
     * Optional; it is sent as the roomnumber query parameter only when non-empty.
     */
    private String mRoomNumber;
    /**
     * Null until getUserInfo gets a success code. After that, followclick edits its is_follow
     * field locally, so the follow label changes without a reload.
     */
    private UserDetailResponse mUserInfo;
    /**
     * True when the loaded detail's black_level is "2". onSwitchClick flips it for this card's
     * user, and guanliclick hands it to GuanLiDialogEvent.
     */
    private boolean isBan;

    public UserInfoDialog(Context context) {
        super(context);
    }

    public UserInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UserInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_userinfo);
    }


    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
        setAnimate(R.style.animatedialog);
        // Taps outside the card do not close it.
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_private.setOnClickListener(this);
        tv_guanli.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
    }


    /**
     * Routes each tap registered in onSetListener by view id. Gift, private message and contact
     * hand off to the room through EventBus and close the card, while follow and manage leave it
     * open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                toUserDetailActivity();
                break;
            case R.id.tv_follow:
                followclick();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_gift:
                // Only the user id travels with this event, so gifting works even before the
                // profile has loaded.
                EventBus.getDefault().post(new SendGiftEvent(mUserId));
                dismiss();
                break;
            case R.id.tv_guanli:
                guanliclick();
                break;
            case R.id.tv_private:
                // Compares against the logged-in user's id, so a card opened on oneself refuses to
                // start a private chat.
                if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
                    showToastShort("您不能给自己发私信");
                    return;
                }
                // mUserInfo is set only after a successful detail load; until then the tap does
                // nothing.
                if (mUserInfo == null) {
                    return;
                }
                EventBus.getDefault().post(new RoomChatEvent(mUserId, mUserInfo.getNickname()));
                dismiss();
                break;
            case R.id.tv_contact:
                contactclick();
                break;
        }
    }

    /**
     * Opens the full profile screen, passing only the user id under the "userinfo" extra; the
     * loaded detail is not passed on.
     */
    private void toUserDetailActivity() {
        Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
        intent.putExtra("userinfo", mUserId);
        getActivity().startActivity(intent);
    }

    /**
     * Runs once the views exist, which covers the case where setUserId was called before the
     * dialog was created.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        changeRelation();
        getUserInfo();
    }

    /**
     * Stores the target user and relation. The same two steps as afterOnCreate run at once only
     * when the views exist, and a non-null iv_close is taken as the sign of that. Calling it again
     * on a shown dialog reloads the card for the new user.
     */
    public void setUserId(String roomnumber, String userid, final boolean isanchor, int relation) {
        this.mUserId = userid;
        this.isAnchor = isanchor;
        this.mRelation = relation;
        this.mRoomNumber = roomnumber;
        if (iv_close != null) {
            changeRelation();
            getUserInfo();
        }
    }


    /**
     * SELF hides the manage button and removes contactv and tv_contact. Both managing relations
     * label the button 管理, but only ZHUBO_GUANZONG also shows contact. GUANZONG_ZHUBO turns the
     * button into 举报, which guanliclick treats as a report. INVISIBLE keeps the manage button's
     * space in the row, whereas GONE takes the contact views out of the layout.
     */
    private void changeRelation() {
        switch (mRelation) {
            case SELF:
                tv_guanli.setVisibility(View.INVISIBLE);
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
            case ZHUBO_GUANZONG:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("管理");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.VISIBLE);
                tv_contact.setVisibility(View.VISIBLE);
                break;
            case GUANZONG_ZHUBO:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("举报");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
            case ADMIN_GUANZONG:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("管理");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Loads the profile from users/detail/{mUserId}, adding roomnumber only when one is set. On a
     * success code it stores the response, derives isBan and posts to mHandler so the views are
     * updated on that handler's thread. Any other code shows the server's api_msg. A parse failure
     * or a null api_code throws inside the try and ends in the generic failure toast.
     */
    public void getUserInfo() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        if (!TextUtils.isEmpty(mRoomNumber)) {
            params.add("roomnumber", mRoomNumber);
        }
        HttpUtils.getInstance().interfaceapi("users/detail/" + mUserId + "?")
                .params(params)
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();
                            UserDetailResponse responseResult = gson.fromJson(string, type);
                            if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                mUserInfo = responseResult;
                                // Only the exact string "2" counts as banned; any other value,
                                // including null, gives false.
                                isBan = "2".equals(mUserInfo.getBlack_level());
                                mHandler.sendEmptyMessage(0);
                            } else {
                                showToastShort(responseResult.getApi_msg());
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("查询用户信息失败");
                        }
                    }
                });
    }

    /**
     * Copies the response into a new UserInfo through userInfoTrans, so showUserInfo can use
     * getters such as isMan, getRankid and getVip_util.
     */
    private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
        UserInfo userInfo = new UserInfo();
        return userInfoTrans(userInfo, userInfoResponse);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the dialog. Every message, whatever its what value, just redraws the card from
     * mUserInfo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showUserInfo();
        }
    };

    /**
     * Redraws the whole card from mUserInfo and does nothing while it is null. It can run
     * repeatedly, as followclick does after changing is_follow.
     */
    private void showUserInfo() {
        if (mUserInfo != null) {
            UserInfo userInfo = valueTrans(mUserInfo);
            tv_cost.setText(userInfo.getTotalcost());
            Utils.showImage(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
            if (userInfo.isMan()) {
                iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                iv_gender.setImageResource(R.drawable.gender_girl);
            }
            if (userInfo.isLianghao()) {
                tv_numbertype.setText("靓号:");
            } else {
                tv_numbertype.setText("恋狗号:");
            }
            tv_haoma.setText(userInfo.getUserNumber());
            tv_name.setText(userInfo.getNickName());
            // A rank id with no local level row hides the level badge; INVISIBLE keeps the badge's
            // space.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
            if (levelTable == null) {
                levelRL.setVisibility(View.INVISIBLE);
            } else {
                levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getActivity(), iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                tv_level.setText(levelTable.getLevel());
            }
            //vip
            long viptime = userInfo.getVip_util() * 1000L;
            // vip_util is read as seconds and scaled to milliseconds, and 1000L keeps the product
            // in long. The badge shows only for a positive end time that is still ahead of now.
            // For example, 5000 seconds becomes 5,000,000 ms, which is long past, so the badge is
            // hidden.
            if (viptime > 0) {
                long current = CommonUtil.getCurrentMS();
                if (viptime - current > 0) {
                    iv_isvip.setVisibility(View.VISIBLE);
                } else {
                    iv_isvip.setVisibility(View.GONE);
                }
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
            tv_fannum.setText(String.valueOf(userInfo.getFannum()));
            tv_favnum.setText(String.valueOf(userInfo.getFavnum()));
            // An empty city falls back to a fixed placeholder place name.
            tv_place.setText(CommonUtil.isEmpty(userInfo.getCity()) ? "火星" : userInfo.getCity());
            tv_point.setText(userInfo.getPoint());
            // Only "1" means followed; anything else, including null, shows the plain follow
            // label.
            if ("1".equals(mUserInfo.getIs_follow())) {
                tv_follow.setText("已关注");
            } else {
                tv_follow.setText("关注");
            }
        }
    }

    /**
     * 关注，取关
     */
    private void followclick() {
        if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
            showToastShort("您不能关注自己");
            return;
        }
        // The follow state is known only after a successful detail load.
        if (mUserInfo == null) {
            return;
        }
        // A followed user gets an unfollow request. For a user who is not followed, an anchor is
        // followed by posting FocusRoomerEvent 0 for the room to act on, and is_follow is set to
        // "1" at once; any other user gets a follow request.
        if ("1".equals(mUserInfo.getIs_follow())) {
            //取关
            HttpUtils.getInstance().interfaceapi("unfollow/" + mUserId + "?")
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
                                    showToastShort("取消关注成功");
                                    // Updated locally so the redraw through mHandler shows the
                                    // follow label without reloading. For an anchor,
                                    // FocusRoomerEvent 1 also tells the room.
                                    mUserInfo.setIs_follow("0");
                                    mHandler.sendEmptyMessage(0);
                                    if (isAnchor) {
                                        FocusRoomerEvent event = new FocusRoomerEvent();
                                        event.setEvent(1);
                                        EventBus.getDefault().post(event);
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
        } else {
            // No request is made in this branch. showUserInfo is called directly because this runs
            // inside the click handler, not inside a network callback.
            if (isAnchor) {
                FocusRoomerEvent event = new FocusRoomerEvent();
                event.setEvent(0);
                EventBus.getDefault().post(event);
                mUserInfo.setIs_follow("1");
                showUserInfo();
            } else {
                //关注
                HttpUtils.getInstance().interfaceapi("follow/" + mUserId + "?")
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
                                        showToastShort("关注成功");
                                        mUserInfo.setIs_follow("1");
                                        mHandler.sendEmptyMessage(0);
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

        }
    }

    /**
     * Reports the user when mRelation is GUANZONG_ZHUBO, and shows the server's api_msg on a
     * non-success code. Any other relation posts GuanLiDialogEvent with the current isBan value.
     */
    private void guanliclick() {
        if (mRelation == GUANZONG_ZHUBO) {
            HttpUtils.getInstance().interfaceapi("report/person/" + mUserId + "?")
                    .executeGet(new HttpUtils.HttpListener() {
                        @Override
                        public void onException(Throwable e) {
                            showToastShort("网络异常");
                        }

                        @Override
                        public void onHttpSuccess(String string) {
                            try {
                                Gson gson = new Gson();
                                ResponseResult responseResult = gson.fromJson(string, ResponseResult.class);
                                if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                    showToastShort("举报成功");
                                } else {
                                    showToastShort(responseResult.getApi_msg());
                                }
                            } catch (Exception e) {
                                LogDebug.e(e);
                                showToastShort("操作失败");
                            }
                        }
                    });
        } else {
            EventBus.getDefault().post(new GuanLiDialogEvent(mUserId, isBan));
        }
    }

    /**
     * Runs on an EventBus background thread and flips isBan only for an event about this card's
     * user, so two toggles cancel out. Exceptions, such as a null user id in the event, are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSwitchClick(SwitchChatEvent event) {
        try {
            if (event.getUserid().equals(mUserId)) {
                isBan = !isBan;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the haoma from the loaded detail, so this does nothing before a completed load.
     */
    private void contactclick() {
        if (mUserInfo == null) {
            return;
        }
        EventBus.getDefault().post(new ContactEvent(mUserId, mUserInfo.getHaoma()));
        dismiss();
    }

}
