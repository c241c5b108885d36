/*
 * Shows the user's live time for today and the total for all history, and opens
 * HistoryTimeActivity when the history row is tapped. afterOnCreate shows a spinner, and
 * getLiveTime fires two independent GET requests, total_time_today and live_time_all, without
 * waiting for either. On success, each request reads total_time from the first data item and posts
 * it to the shared handler. It tags the message with what 0 for today or 1 for all history, which
 * tells the handler which text view to fill.
 */
package tv.veltenix.androidapp.module.personal.livetime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.personal.LiveTimeResponse;
import tv.veltenix.androidapp.util.DateUtil;
import tv.veltenix.androidapp.util.HttpUtils;

public class LiveTimeActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView back;
    @Inject(R.id.tv_today_time)
    private TextView todayTime;
    @Inject(R.id.tv_history_time)
    private TextView historyTime;
    @Inject(R.id.lv_history_time)
    private LinearLayout historyLv;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_live_time);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lv_history_time:
                startActivity(HistoryTimeActivity.class);
                break;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        back.setOnClickListener(this);
        historyLv.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // One spinner covers both requests started by getLiveTime.
        showBbProgress();
        getLiveTime();
    }

    private void getLiveTime() {
        // The two requests run independently, and their results may arrive in either order.
        HttpUtils.getInstance().interfaceapi("total_time_today?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                // Each request closes the spinner when it ends, so the spinner goes away after
                // whichever request finishes first, not after both.
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String body) {
                super.onHttpSuccess(body);
                Gson gson = new Gson();
                Type type = new TypeToken<LiveTimeResponse>() {
                }.getType();
                LiveTimeResponse responseResult = gson.fromJson(body, type);
                if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                    ArrayList<LiveTimeResponse.Item> item = responseResult.getData();
                    Message msg = Message.obtain();
                    // Only the first element of data is read.
                    msg.obj = item.get(0).getTotal_time();
                    // Tag 0 sends the value to todayTime in the handler.
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
                dismissBbProgress();
            }
        });
        HttpUtils.getInstance().interfaceapi("live_time_all?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String body) {
                super.onHttpSuccess(body);
                Gson gson = new Gson();
                Type type = new TypeToken<LiveTimeResponse>() {
                }.getType();
                LiveTimeResponse responseResult = gson.fromJson(body, type);
                if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                    ArrayList<LiveTimeResponse.Item> item = responseResult.getData();
                    Message msg = Message.obtain();
                    msg.obj = item.get(0).getTotal_time();
                    // Tag 1 sends the value to historyTime in the handler.
                    msg.what = 1;
                    handler.sendMessage(msg);

                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Bound to the activity's main thread, so the text views are set there. Messages with any
     * other what are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int todaySeconds;
                    String total_time = (String) msg.obj;
                    // A null or empty total_time counts as 0 seconds; otherwise it is parsed as an
                    // int. For example, "90" gives 90 seconds before DateUtil.formatSecond formats
                    // it.
                    if(total_time != null && !"".equals(total_time)){
                        todaySeconds = Integer.valueOf(total_time);
                    }else {
                        todaySeconds = 0;
                    }
                    todayTime.setText(DateUtil.formatSecond(todaySeconds));
                    break;
                case 1:
                    int historySeconds;
                    String history_time = (String) msg.obj;
                    // Same rule as today's value: a null or empty string shows as 0 seconds.
                    if(history_time != null && !"".equals(history_time)){
                        historySeconds = Integer.valueOf(history_time);
                    }else {
                        historySeconds = 0;
                    }
                    historyTime.setText(DateUtil.formatSecond(historySeconds));
                    break;
            }
        }
    };

}
