/*
 * Shows the signed-in user's level screen. After creation it fetches users/detail for the stored
 * user id; on a success code it passes the rank id and experience to showLevel, which looks the
 * rank up in LevelTableManager and fills the badge, level, name, progress bar and
 * remaining-experience text. A failed request or a non-success code only shows a toast. An answer
 * that fails to parse is logged and leaves the views as the layout made them. The back arrow is
 * the only listener.
 */
package tv.veltenix.androidapp.module.personal.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

/**
 * The user's level: badge and name from the level table for the rank in users/detail, the
 * experience and how far it is into the level's min..max range.
 */
public class MyLevelActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.tv_exp)
    private TextView tv_exp;
    @Inject(R.id.pb_exp)
    private ProgressBar pb_exp;
    @Inject(R.id.tv_next)
    private TextView tv_next;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylevel);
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
        // The spinner is closed first in both callbacks, before any parsing, so a parse error
        // cannot leave it open.
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    UserDetailResponse response = new Gson().fromJson(body, UserDetailResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showLevel(response.getRank_id(), response.getExp());
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }

    private void showLevel(String rankId, long exp) {
        // The experience is set before the lookup, so it shows even when the rank has no level
        // row.
        tv_exp.setText("经验值：" + exp);
        LevelTable level = LevelTableManager.getInstance().findByRankId(rankId);
        // No level row for this rank id: the level and next-level texts are blanked and a
        // placeholder name is shown, while the badge and bar keep their layout state.
        if (level == null) {
            tv_level.setText("");
            tv_name.setText("暂无等级");
            tv_next.setText("");
            return;
        }
        Utils.showImage(this, iv_level, NetConfig.getImageUrl(level.getImg()));
        tv_level.setText("LV." + level.getLevel());
        tv_name.setText(level.getName());
        // Both bounds go through parse, so a missing or non-numeric bound becomes 0 instead of
        // throwing.
        long min = parse(level.getMin());
        long max = parse(level.getMax());
        // Example: min 100, max 500, exp 250 gives a bar of 400 with progress 150 and 250 still
        // needed. An exp of 600 is capped at 500, so the bar is full and the text shows 0. An exp
        // of 50 is clamped to progress 0.
        if (max > min) {
            pb_exp.setMax((int) (max - min));
            pb_exp.setProgress((int) Math.max(0, Math.min(exp, max) - min));
            tv_next.setText("距离下一级还需 " + Math.max(0, max - exp) + " 经验");
        } else {
            // Taken when max is not above min, for example when both bounds are 0 after a failed
            // parse. The bar is drawn full as the top level.
            pb_exp.setMax(1);
            pb_exp.setProgress(1);
            tv_next.setText("已达到最高等级");
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric text. A bad max therefore leads to the top-level
     * branch, while a bad min alone gives a range that starts at 0.
     */
    private long parse(String number) {
        try {
            return Long.parseLong(number);
        } catch (Exception e) {
            return 0;
        }
    }
}
