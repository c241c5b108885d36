/*
 * Shows a full-height bottom dialog listing a room's guard users, loaded from the
 * "/live/{room}/guard/list" endpoint, with a remove action on each row. afterOnCreate sizes the
 * root to the screen height minus the status bar, attaches the adapter to the shared mUsers list
 * and requests the list; the show listener requests it again each time the dialog appears. A
 * successful response clears and refills mUsers and then refreshes the adapter. Removing a row
 * posts an AdminEvent with the user's id on EventBus and drops the row locally; the dialog itself
 * makes no removal request. The request path is built from mRoomNumber, so setRoomNumber needs to
 * be called before the dialog is created or shown.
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
import tv.veltenix.androidapp.entity.event.AdminEvent;
import tv.veltenix.androidapp.pojo.room.AdminListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

public class AdminListDialog extends BaseDialog {

    @Inject(R.id.rv_users)
    private RecyclerView rv_users;

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    private String mRoomNumber;

    private UserAdapter mUserAdapter;

    /**
     * The same list object backs the adapter, so the network refill and the per-row remove both
     * change what is displayed once the adapter is notified.
     */
    private ArrayList<AdminListResponse.Admin> mUsers;

    public AdminListDialog(Context context) {
        super(context);
    }

    public AdminListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AdminListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_adminlist);
    }

    @Override
    protected void initViews() {
        // Anchored to the bottom of the screen; touches outside the dialog do not close it, so
        // only the back button or a cancel closes it.
        initWindow(1.0f, 0, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The null check skips the request while the injected list view is not yet set.
                if (rv_users != null)
                    getAdminList();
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
        // Fills the screen below the status bar, for example 1920 - 72 = 1848 px.
        parentLL.getLayoutParams().height = CommonUtil.getDisplayMetrics(getActivity()).heightPixels - CommonUtil.getStatusBarHeight(getActivity());
        initList();
        getAdminList();
    }

    public void setRoomNumber(String roomnumber) {
        mRoomNumber = roomnumber;
    }

    /**
     * The adapter receives the mUsers reference itself, which getAdminList later clears and
     * refills.
     */
    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getActivity().getResources().getDrawable(R.drawable.shape_div)));
    }

    /**
     * Asks for page 0 with up to 1000 entries. The list is replaced only when api_code equals
     * CODE_SUCCESS; null or empty data leaves it empty. A parse failure, or a null body or
     * api_code, throws inside the try and is only logged, leaving the current rows as they were.
     * Network errors go to the base listener's onException.
     */
    private void getAdminList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("num", "1000");
        params.add("page", "0");
        HttpUtils.getInstance().interfaceapi("/live/" + mRoomNumber + "/guard/list?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    AdminListResponse response = gson.fromJson(string, AdminListResponse.class);

                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<AdminListResponse.Admin> admins = response.getData();
                        mUsers.clear();
                        if (!CommonUtil.isEmpty(admins))
                            mUsers.addAll(admins);
                        mUserAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * Binds each Admin row with the item_blacklist layout, showing the fields of its guard user.
     */
    private class UserAdapter extends BaseAdapter<Holder, AdminListResponse.Admin> {

        public UserAdapter(Context context, ArrayList<AdminListResponse.Admin> datas) {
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

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final AdminListResponse.Admin item = getItem(position);
            final AdminListResponse.User user = item.getGuard();
            holder.tv_nick.setText(user.getNickname());

            // Only the gender value "1" shows the boy icon; any other value, including null, shows
            // the girl icon.
            if (user.getGender() != null && user.getGender().equals("1"))
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            else
                holder.iv_gender.setImageResource(R.drawable.gender_girl);

            // The avatar URL is built from the user id and the avatar update time and loaded at
            // 100x100.
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // The VIP end time is compared in seconds against the current time in ms divided by
            // 1000. For example, an end of 5000 with a current time of 4000 shows the badge. An
            // end of zero or less, or a time already passed, hides it with INVISIBLE, so the row
            // keeps the badge's space.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = CommonUtil.getCurrentMS() / 1000;
                if (current < viptime)
                    holder.iv_vip.setVisibility(View.VISIBLE);
                else
                    holder.iv_vip.setVisibility(View.INVISIBLE);
            } else
                holder.iv_vip.setVisibility(View.INVISIBLE);

            // The level comes from the local level table by rank id; an unknown rank hides the
            // whole level area.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null)
                holder.levelRL.setVisibility(View.INVISIBLE);
            else {
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            String sign = user.getSummary();
            // An empty signature is set to GONE, so it takes no space in the row.
            if (CommonUtil.isEmpty(sign))
                holder.tv_sign.setVisibility(View.GONE);
            else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }

            holder.tv_remove.setText("删除");
            // The event carries only the user id; the row is removed from mUsers through the
            // captured item object and the list is refreshed at once.
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new AdminEvent(user.getId()));
                    mUsers.remove(item);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;

        @Inject(R.id.iv_gender)
        public ImageView iv_gender;

        @Inject(R.id.iv_vip)
        public ImageView iv_vip;

        @Inject(R.id.iv_level)
        public ImageView iv_level;

        @Inject(R.id.tv_nick)
        public TextView tv_nick;

        @Inject(R.id.tv_level)
        public TextView tv_level;

        @Inject(R.id.tv_sign)
        public TextView tv_sign;

        @Inject(R.id.tv_remove)
        public TextView tv_remove;

        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
