/*
 * Lets the user pick a start date and an end date, then fetches the total live time recorded in
 * that range from the live_anytime endpoint. Tapping either date field opens a DateDialog; the
 * confirmed text is kept in startTimeStr or endTimeStr and shown in the field. Tapping the query
 * icon runs checkInput on the shown text, and only if that passes does it call queryInfo. The
 * response's total_time string goes through the handler, which turns it into seconds and shows it
 * formatted by DateUtil.formatSecond. Nothing is loaded when the screen opens.
 */
package tv.veltenix.androidapp.module.personal.livetime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.personal.TotalTimeResponse;
import tv.veltenix.androidapp.util.DateUtil;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.dialog.DateDialog;

public class HistoryTimeActivity extends BaseActivity{
    @Inject(R.id.iv_back)
    private ImageView back;
    @Inject(R.id.start_time)
    private TextView startTime;
    @Inject(R.id.end_time)
    private TextView endTime;
    @Inject(R.id.iv_query)
    private ImageView query;
    @Inject(R.id.tv_time)
    private TextView time;
    @Inject(R.id.today_time_ll)
    private LinearLayout timeLl;
    /**
     * The last values confirmed in the dialogs. These strings, not the parsed Dates, are sent as
     * begin and end.
     */
    private String startTimeStr;
    private String endTimeStr;
    /**
     * Filled by checkInput as a side effect of parsing; used only there.
     */
    private Date dateStart;
    private Date dateEnd;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_history_time);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.start_time:
                // Each tap builds a new dialog. Only a confirm updates the stored string and the
                // field; cancelling keeps the previous value.
                DateDialog mDateDialog = new DateDialog(this);
                mDateDialog.setListener(new DateDialog.Listener() {
                    @Override
                    public void onConfirm(String time) {
                        startTimeStr = time;
                        startTime.setText(startTimeStr);
                    }
                });
                mDateDialog.show();
                break;
            case R.id.end_time:
                DateDialog dateDialog = new DateDialog(this);
                dateDialog.setListener(new DateDialog.Listener() {
                    @Override
                    public void onConfirm(String time) {
                        endTimeStr = time;
                        endTime.setText(endTimeStr);
                    }
                });
                dateDialog.show();
                break;
            case R.id.iv_query:
                if (checkInput()) {
                    queryInfo();
                }
                break;
        }
    }

    private void queryInfo() {
        // The spinner shown here is dismissed in both callbacks.
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // page, num and start are fixed; only begin and end change between queries.
        params.add("page",  "0");
        params.add("num",   "15");
        params.add("start",  "0");
        params.add("begin", startTimeStr);
        params.add("end", endTimeStr);
        HttpUtils.getInstance().interfaceapi("live_anytime?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }
            @Override
            public void onHttpSuccess(String body){
                Gson gson = new Gson();
                Type type = new TypeToken<TotalTimeResponse>() {
                }.getType();
                TotalTimeResponse  responseResult = gson.fromJson(body, type);
                // On a non-success api_code the shown time stays as it was. The spinner is closed
                // either way.
                if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
                    Message msg = Message.obtain();
                    msg.obj = responseResult.getData().getTotal_time();
                    handler.sendMessage(msg);
                }
                dismissBbProgress();
            }
        });
    }
    /**
     * Returns true only if both fields hold yyyy-MM-dd dates, start is not after end, neither date
     * is after now, and the span is at most 30 days. Each failed check shows its own toast and
     * returns false.
     */
    public boolean checkInput() {
        if (TextUtils.isEmpty(startTime.getText().toString())) {
            showToastShort("请输入开始时间~");
            return false;
        }
        if (TextUtils.isEmpty(endTime.getText().toString())) {
            showToastShort("请输入结束时间~");
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dateStart = formatter.parse(startTime.getText().toString());
            dateEnd = formatter.parse(endTime.getText().toString());
            if (dateStart.getTime() > dateEnd.getTime()) {
                showToastShort("开始时间需要小于结束时间哦~~");
                return false;
            }

            if (dateStart.getTime() > new Date().getTime()) {
                showToastShort("开始时间大于现在时间哦~~");
                return false;
            }

            if (dateEnd.getTime() > new Date().getTime()) {
                showToastShort("结束时间大于现在时间哦~~");
                return false;
            }


            // Whole days, found by integer division of the millisecond gap. Dates 30 days apart
            // give 30 and pass; dates 31 days apart give 31 and fail.
            long days = (dateEnd.getTime() - dateStart.getTime()) / (1000 * 60 * 60 * 24);
            if (days > 30) {
                showToastShort("最多只能查询30天哦~");
                return false;
            }

        } catch (ParseException e) {
            // Text that is not in yyyy-MM-dd form makes the check fail with a toast instead of
            // throwing.
            e.printStackTrace();
            showToastShort("数据格式有误！");
            return false;
        }

        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        back.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        query.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Bound to the thread that created the activity, so the text view is updated on that thread.
     * msg.what is not checked, so any message is taken as a total.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int seconds;
            String totalTime = (String) msg.obj;
            // A null or empty total shows as 0 seconds; otherwise the string is parsed as an int.
            // For example, "3600" gives 3600 seconds.
            if(totalTime != null && !"".equals(totalTime)){
                seconds = Integer.valueOf(totalTime);
            }else {
                seconds = 0;
            }
            time.setText(DateUtil.formatSecond(seconds));
        }
    };
}
