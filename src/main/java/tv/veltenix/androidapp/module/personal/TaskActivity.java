/*
 * Lists the user's tasks and lets the user claim the reward of a finished one. queryTasks fills
 * mTasks, which the adapter shares, and each row's status label calls takeReward for its task. A
 * successful claim updates that task's status in place instead of reloading the list. It then
 * fetches the user's details so the stored user and its EventBus subscribers see the new state.
 */
package tv.veltenix.androidapp.module.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.personal.TaskListResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * The user's tasks (task/list?); a finished task's reward is taken with "领取" (task/ling?),
 * which then refreshes the user's balance.
 */
public class TaskActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_task)
    private RecyclerView rv_task;

    /**
     * Backing list shared with the adapter. Each load refills it in place, so the adapter keeps
     * the same list object.
     */
    private ArrayList<TaskListResponse.Item> mTasks;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_task);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mTasks = new ArrayList<>();
        mAdapter = new Adapter(this, mTasks);
        rv_task.setLayoutManager(new LinearLayoutManager(this));
        rv_task.setAdapter(mAdapter);
        rv_task.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
        showBbProgress();
        queryTasks();
    }

    private void queryTasks() {
        HttpUtils.getInstance().interfaceapi("task/list?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    TaskListResponse response = new Gson().fromJson(body, TaskListResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        // Clearing before adding makes a reload replace the rows; an empty or
                        // missing data list leaves no rows.
                        mTasks.clear();
                        if (!CommonUtil.isEmpty(response.getData())) {
                            mTasks.addAll(response.getData());
                        }
                        // Notified even when nothing was added, so that cleared rows disappear.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private void takeReward(final TaskListResponse.Item task) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The server identifies the task to claim by its id.
        params.add("id", task.getId());
        HttpUtils.getInstance().interfaceapi("task/ling?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    ResponseResult result = new Gson().fromJson(body, ResponseResult.class);
                    if (result.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("领取成功");
                        // The adapter shows status 2 as claimed, so the row changes without
                        // another task/list request. The task is the same object held in mTasks.
                        task.setStatus(2);
                        mAdapter.notifyDataSetChanged();
                        // Fetches the user again so the new balance reaches the stored user and
                        // EventBus subscribers.
                        getUserInfo();
                    } else {
                        showToastShort(result.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("领取失败");
                }
            }
        });
    }

    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String body) {
                try {
                    UserDetailResponse response = new Gson().fromJson(body, UserDetailResponse.class);
                    // saveUserInfo's result decides whether the user is posted; nothing is shown
                    // on screen, and parse errors are only logged.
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
        @Inject(R.id.tv_name)
        private TextView tv_name;
        @Inject(R.id.tv_content)
        private TextView tv_content;
        @Inject(R.id.tv_reward)
        private TextView tv_reward;
        @Inject(R.id.tv_status)
        private TextView tv_status;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, TaskListResponse.Item> {
        public Adapter(Context context, ArrayList<TaskListResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_task, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final TaskListResponse.Item task = getItem(position);
            holder.tv_name.setText(task.getName());
            holder.tv_content.setText(task.getContent());
            holder.tv_reward.setText("奖励：" + task.getReward());
            // Status 0 reads as not done, 1 as claimable, and any other value as already claimed.
            holder.tv_status.setText(task.getStatus() == 0 ? "未完成" : task.getStatus() == 1 ? "领取" : "已领取");
            // Only a claimable task's label is enabled.
            holder.tv_status.setEnabled(task.getStatus() == 1);
            // The listener captures this row's task at bind time. Rebinding replaces it, so a
            // recycled view claims the task it currently shows.
            holder.tv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeReward(task);
                }
            });
        }
    }
}
