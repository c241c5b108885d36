/*
 * Shows the banned and kicked users of one room in a screen-high dialog anchored at the bottom,
 * and lets each entry be lifted. getUserList fetches both lists in one GET request and flattens
 * them into mUsers, bans first, as UserItem rows tagged BAN or KICK. UserAdapter renders mUsers
 * and routes each row's remove button to removeBlack. Lifting a ban only posts a SwitchChatEvent
 * and drops the row, while lifting a kick calls the server and drops the row on success.
 * setRoomNumber has to be called before the dialog is shown, since both request paths are built
 * from mRoomNumber.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.event.SwitchChatEvent;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.room.BlackListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

/**
 * 禁言和被踢人员名单
 */
public class BanAndKickListDialog extends BaseDialog {

    /**
     * Backing list shared with mUserAdapter: getUserList clears and refills it and removeBlack
     * shrinks it, so the adapter must be notified after each change.
     */
    private ArrayList<UserItem> mUsers;
    private UserAdapter mUserAdapter;
    /**
     * Room number used in both request paths; it stays null until setRoomNumber is called.
     */
    private String mRoomNumber;

    @Inject(R.id.parentLL)
    private LinearLayout   parentLL;     // 父布局
    @Inject(R.id.iv_back)
    private ImageView      iv_back;      // 返回
    @Inject(R.id.rv_users)
    private RecyclerView   rv_users;     // 用户列表

    public BanAndKickListDialog(Context context) {
        super(context);
    }

    public BanAndKickListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BanAndKickListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_banandkicklist);
    }

    @Override
    protected void initViews() {
        initWindow(1f,0f, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        // Refetches on every show so a reopened dialog reflects the server's current lists; the
        // null check skips the fetch while the list view is still unset.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (rv_users != null) {
                    getUserList();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Sizes the root to the screen height minus the status bar, e.g. 1920 - 72 = 1848 pixels,
        // so the dialog covers everything below the status bar.
        parentLL.getLayoutParams().height = CommonUtil.getDisplayMetrics(getActivity()).heightPixels - CommonUtil.getStatusBarHeight(getActivity());
        initList();
        getUserList();
    }

    public void setRoomNumber(String roomnumber) {
        mRoomNumber = roomnumber;
    }

    private void initList() {
        mUsers = new ArrayList<UserItem>();
        // The adapter is given this same list instance, so later clear, add and remove calls on
        // mUsers are what it displays.
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getActivity().getResources().getDrawable(R.drawable.shape_div)));
    }

    /**
     * Sends page=0 and num=1000. The rows are only replaced when the response code equals
     * NetConfig.CODE_SUCCESS; a different code, a parse error (logged) or a network failure
     * (onException does nothing) leaves the previous rows on screen.
     */
    private void getUserList() {
        HttpUtils.RequestParam request = new HttpUtils.RequestParam();
        request.add("page", "0");
        request.add("num", "1000");
        HttpUtils.getInstance().interfaceapi("live/" + mRoomNumber + "/ban/kick/list?").params(request).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BlackListResponse>() {}.getType();
                    BlackListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {// 获取成功
                        // Cleared only after a successful response so a failed refresh keeps the
                        // old rows; bans are appended before kicks, which fixes their display
                        // order.
                        mUsers.clear();
                        // 获取禁言名单
                        ArrayList<BlackListResponse.User> bans = responseResult.getBans();
                        // A null or empty list is skipped, so a response with only bans or only
                        // kicks still fills the list.
                        if (!CommonUtil.isEmpty(bans)) {
                            for (BlackListResponse.User user : bans) {
                                UserItem item = new UserItem();
                                item.setType(UserItem.BAN);
                                item.setUser(user);
                                mUsers.add(item);
                            }
                        }
                        // 获取踢出房间
                        ArrayList<BlackListResponse.User> kicks = responseResult.getKicks();
                        if (!CommonUtil.isEmpty(kicks)) {
                            for (BlackListResponse.User user : kicks) {
                                UserItem item = new UserItem();
                                item.setType(UserItem.KICK);
                                item.setUser(user);
                                mUsers.add(item);
                            }
                        }
                        mUserAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }

            @Override
            public void onException(Throwable e) {

            }
        });
    }

    /**
     * Ban entries are removed at once without a server round trip, leaving the SwitchChatEvent
     * with the user id to its subscribers. Kick entries stay until the unkickout request returns
     * the success code; other codes show the server's api_msg, and parse or network failures show
     * a failure toast.
     */
    private void removeBlack(final UserItem userItem) {
        if (userItem.getType() == UserItem.BAN) {// 解除禁言
            EventBus.getDefault().post(new SwitchChatEvent(userItem.getUser().getId()));
            mUsers.remove(userItem);
            mUserAdapter.notifyDataSetChanged();
        } else {// 解除限入
            HttpUtils.getInstance().interfaceapi("live/unkickout/" + mRoomNumber + "/" + userItem.getUser().getId() + "?").executeGet(new HttpUtils.HttpListener() {
                public void onHttpSuccess(String s) {
                    try {

                        Type type = new TypeToken<ResponseResult>() {}.getType();
                        Gson gson = new Gson();
                        ResponseResult responseresult = gson.fromJson(s, type);
                        if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                            showToastShort("删除成功");
                            // remove(Object) uses equals, which UserItem does not override, so
                            // this removes exactly the row object captured for this click.
                            mUsers.remove(userItem);
                            mUserAdapter.notifyDataSetChangedHandler();
                        } else {
                            showToastShort(responseresult.getApi_msg());
                        }
                    } catch (Exception e) {
                        LogDebug.e(e);
                        showToastShort("操作失败");
                    }
                }

                public void onException(Throwable throwable) {
                    showToastShort("网络异常");
                }
            });
        }
    }

    /**
     * One row of the list: the server user plus whether it came from the ban list (BAN, 0) or the
     * kick list (KICK, 1). type selects both the button label and the removal path in removeBlack.
     */
    private class UserItem implements Serializable  {
        public final static int BAN = 0;
        public final static int KICK = 1;
        private int type;
        private BlackListResponse.User user;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public BlackListResponse.User getUser() {
            return user;
        }

        public void setUser(BlackListResponse.User user) {
            this.user = user;
        }
    }

    private class UserAdapter extends BaseAdapter<Holder,UserItem> {

        public UserAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_blacklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        /**
         * Every view is set on both branches of each check, so a recycled holder never keeps a
         * previous row's gender, VIP, level, signature or button state.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final UserItem item = getItem(position);
            BlackListResponse.User user = item.getUser();
            holder.tv_nick.setText(user.getNickname());
            // Only gender "1" gets the boy icon; null or any other value falls through to the girl
            // icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // 显示头像
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // 判断是否是VIP
            long viptime = user.getVip_util();
            // vip_util is compared in seconds, so the current milliseconds are divided by 1000.
            // For example, vip_util 5000 with now at 4000 s shows the badge, and at 5000 s or
            // later it is hidden; a value of 0 or less always hides it.
            if (viptime > 0) {
                long current = CommonUtil.getCurrentMS() / 1000;
                if (current < viptime)
                    holder.iv_vip.setVisibility(View.VISIBLE);
                else
                    holder.iv_vip.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // 显示等级
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            // An unknown rank id hides the level block with INVISIBLE, which keeps its space so
            // the row layout does not shift.
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            //显示个人签名
            String sign = user.getSummary();
            // An empty signature uses GONE, unlike the level and VIP views, so the row collapses
            // that line instead of leaving a gap.
            if (CommonUtil.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }

            // Any type other than UserItem.BAN gets the kick label.
            if (item.getType() == UserItem.BAN)
                holder.tv_remove.setText("解除禁言");
            else
                holder.tv_remove.setText("解除限入");

            // The listener captures this row's item rather than its position, so it still targets
            // the right entry after other rows are removed.
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeBlack(item);
                }
            });
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;    // 用户头像
        @Inject(R.id.iv_vip)
        public ImageView         iv_vip;       // vip标志
        @Inject(R.id.tv_nick)
        public TextView          tv_nick;      // 昵称
        @Inject(R.id.iv_gender)
        public ImageView         iv_gender;    // 性别
        @Inject(R.id.iv_level)
        public ImageView         iv_level;     // 等级图标
        @Inject(R.id.tv_level)
        public TextView          tv_level;     // 等级名称
        @Inject(R.id.levelRL)
        public RelativeLayout    levelRL;      // 等级
        @Inject(R.id.tv_sign)
        public TextView          tv_sign;      // 签名
        @Inject(R.id.tv_remove)
        public TextView          tv_remove;    // 解除按钮

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
