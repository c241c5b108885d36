/*
 * Shows the current month as a seven-column calendar, marks the days the server reports as signed,
 * and lets the user sign in once per day. afterOnCreate builds the grid cells and then loads the
 * sign list. signIn posts a sign-in and, on success, reloads that list and the user's details.
 * mSignedDays is shared: showSignList fills it and the adapter reads it to select cells, so it
 * must be refilled before notifyDataSetChanged. The sign button's state depends on whether today's
 * day number is in that set.
 */
package tv.veltenix.androidapp.module.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.personal.SignInListResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * Daily sign-in: this month's calendar with the signed days marked (see-signin?), the run of
 * consecutive days, and "签到" (signin?) once a day.
 */
public class SignActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_month)
    private TextView tv_month;
    @Inject(R.id.tv_continue)
    private TextView tv_continue;
    @Inject(R.id.rv_days)
    private RecyclerView rv_days;
    @Inject(R.id.tv_sign)
    private TextView tv_sign;

    /** Cells of the month: 0 for the blanks before the 1st, then the day numbers. */
    private ArrayList<Integer> mDays;
    /**
     * Day numbers of the current month that have a sign-in; cleared and refilled on each list
     * load. Several timestamps on the same day collapse to one entry.
     */
    private HashSet<Integer> mSignedDays = new HashSet<>();
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_sign.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sign:
                signIn();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(CommonUtil.getCurrentMS());
        // The title uses the current date; the same calendar is then moved to the 1st to lay out
        // the grid.
        tv_month.setText(CommonUtil.formatDate(calendar.getTimeInMillis(), "yyyy年MM月"));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mDays = new ArrayList<>();
        // Adds one blank cell for each weekday before the 1st, so with seven columns the first
        // column is Sunday. Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4 and the loop adds
        // three zeros, for Sunday, Monday and Tuesday.
        for (int i = Calendar.SUNDAY; i < calendar.get(Calendar.DAY_OF_WEEK); i++) {
            mDays.add(0);
        }
        // getActualMaximum gives this month's real length, e.g. 28 or 29 for February depending on
        // the year.
        for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            mDays.add(day);
        }
        mAdapter = new Adapter(this, mDays);
        rv_days.setLayoutManager(new GridLayoutManager(this, 7));
        rv_days.setAdapter(mAdapter);
        // The button stays enabled until the list shows that today is already signed.
        showSigned(false);
        showBbProgress();
        querySignList();
    }

    private void querySignList() {
        HttpUtils.getInstance().interfaceapi("see-signin?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    SignInListResponse response = new Gson().fromJson(body, SignInListResponse.class);
                    // A non-success api code shows the server's message and leaves the calendar
                    // unmarked; parse failures are only logged.
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showSignList(response);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    /**
     * Marks the days of this month found among the sign-in times (seconds).
     */
    private void showSignList(SignInListResponse response) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(CommonUtil.getCurrentMS());
        mSignedDays.clear();
        if (response.getUsersign_time() != null) {
            Calendar time = Calendar.getInstance();
            for (Long seconds : response.getUsersign_time()) {
                // The server times are in seconds, while setTimeInMillis takes milliseconds.
                time.setTimeInMillis(seconds * 1000);
                // Only sign-ins in the same year and month as now are kept, since the grid shows
                // only this month.
                if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR) && time.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                    mSignedDays.add(time.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
        tv_continue.setText("已连续签到 " + response.getContinue_days() + " 天");
        // Today is looked up in the set just built, and the result sets the button's enabled state
        // and text.
        showSigned(mSignedDays.contains(now.get(Calendar.DAY_OF_MONTH)));
        mAdapter.notifyDataSetChanged();
    }

    private void showSigned(boolean signed) {
        tv_sign.setEnabled(!signed);
        tv_sign.setText(signed ? "今日已签到" : "签到");
    }

    private void signIn() {
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("signin?").executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                try {
                    SignInListResponse response = new Gson().fromJson(body, SignInListResponse.class);
                    // On success the progress stays shown and the method returns early;
                    // querySignList's callback dismisses it once the refreshed list arrives.
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort(CommonUtil.isEmpty(response.getMessage()) ? "签到成功" : response.getMessage());
                        querySignList();
                        // Refreshes the stored user so that EventBus subscribers see any change
                        // from signing in.
                        getUserInfo();
                        return;
                    }
                    showToastShort(response.getApi_msg());
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("签到失败");
                }
                // Reached only after a failed api code or a parse error, since the success branch
                // returns.
                dismissBbProgress();
            }
        });
    }

    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String body) {
                try {
                    UserDetailResponse response = new Gson().fromJson(body, UserDetailResponse.class);
                    // Posts the app-wide user only when saveUserInfo returns true; this request
                    // shows no progress and only logs parse errors.
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS) && saveUserInfo(response)) {
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_day)
        private TextView tv_day;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, Integer> {
        public Adapter(Context context, ArrayList<Integer> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sign_day, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            int day = getItem(position);
            holder.tv_day.setText(day == 0 ? "" : String.valueOf(day));
            // Blank cells hold 0, which is never a day of the month, so they are never selected.
            holder.tv_day.setSelected(mSignedDays.contains(day));
        }
    }
}
