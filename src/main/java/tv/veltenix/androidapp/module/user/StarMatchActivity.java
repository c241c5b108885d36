/*
 * Loads the star signs from auto-match? once, when the activity is created, and shows them in a
 * three-column grid, each with its name and match percentage. The choice passed in by the caller
 * is read from the intent first, so that the matching cell is drawn as selected when the rows
 * bind. Tapping a cell sets the result and finishes at once, so the caller receives exactly one
 * pick, or none if the user goes back.
 */
package tv.veltenix.androidapp.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.user.StarListResponse;
import tv.veltenix.androidapp.util.HttpUtils;

/**
 * Picks a star sign for the search filter, each shown with its match to the user's own sign
 * (auto-match?). Extra "starid" marks the current choice; the pick returns "starid" and
 * "starname" with RESULT_OK.
 */
public class StarMatchActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_star)
    private RecyclerView rv_star;

    /**
     * Id of the sign chosen earlier, or null when the caller passed none; it only drives the
     * selected state of the cells.
     */
    private String mStarId;
    private ArrayList<StarListResponse.Star> mStars;
    private Adapter mAdapter;

    @Override
    protected void onGetIntent(Intent intent) {
        mStarId = intent.getStringExtra("starid");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_starmatch);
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
        mStars = new ArrayList<>();
        mAdapter = new Adapter(this, mStars);
        // Three cells per row.
        rv_star.setLayoutManager(new GridLayoutManager(this, 3));
        rv_star.setAdapter(mAdapter);
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("auto-match?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String body) {
                dismissBbProgress();
                try {
                    StarListResponse response = new Gson().fromJson(body, StarListResponse.class);
                    if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        if (!CommonUtil.isEmpty(response.getData())) {
                            // Appended without clearing, since the list is loaded only once for
                            // each activity.
                            mStars.addAll(response.getData());
                        }
                        // Notified even for an empty answer, which leaves the grid blank without a
                        // toast.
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

    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_name)
        private TextView tv_name;
        @Inject(R.id.tv_match)
        private TextView tv_match;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, StarListResponse.Star> {
        public Adapter(Context context, ArrayList<StarListResponse.Star> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_starmatch, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final StarListResponse.Star star = getItem(position);
            holder.tv_name.setText(star.getName());
            // Match value from the server shown as a percentage, e.g. 85 gives "匹配度 85%".
            holder.tv_match.setText("匹配度 " + star.getMatch() + "%");
            // Set on every bind because cells are recycled; the comparison is made from the star's
            // id, so a null mStarId simply leaves every cell unselected.
            holder.itemView.setSelected(star.getId().equals(mStarId));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("starid", star.getId());
                    data.putExtra("starname", star.getName());
                    // The result is set before finish so the caller's onActivityResult receives
                    // the chosen id and name.
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }
}
