/*
 * Lets the user pick a live topic, either typed into the text field or tapped in a list fetched
 * from the server, and hands it back to the caller. Either way the caller receives RESULT_OK with
 * a "title" extra wrapped in '#' characters. afterOnCreate first builds the list with an empty
 * ArrayList given to the adapter, then requests the tags. The response callback appends into that
 * same list and tells the adapter to refresh. The close button finishes without setting a result.
 */
package tv.veltenix.androidapp.module.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.home.LiveTagResponse;
import tv.veltenix.androidapp.util.HttpUtils;

public class TopicChooseActivity extends BaseActivity {

    @Inject(R.id.rv_topic)
    private RecyclerView rv_topic;

    @Inject(R.id.et_topic)
    private EditText et_topic;

    @Inject(R.id.iv_close)
    private ImageView iv_close;

    /**
     * Handed to the adapter at construction; getLiveTags appends to this list rather than
     * replacing it.
     */
    private ArrayList<LiveTagResponse.Item> mTags;
    private Adapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_topicchoose);

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        et_topic.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action with non-blank trimmed text returns a result, e.g. "  cats
                // " becomes "#cats#"; blank text leaves the screen open. Returning false means the
                // action is not reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (et_topic.getText().toString().trim().length() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "#" + et_topic.getText().toString().trim() + "#");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                return false;
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run first, because the request callback writes into mTags and notifies
        // mAdapter.
        initList();
        getLiveTags();

    }

    private void initList() {
        mTags = new ArrayList<>();
        mAdapter = new Adapter(this, mTags);
        rv_topic.setLayoutManager(new LinearLayoutManager(this));
        rv_topic.setAdapter(mAdapter);

        rv_topic.addItemDecoration(new DividerItemDecoration(
                DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)
        ));
    }

    private void getLiveTags() {
        HttpUtils.getInstance().interfaceapi("live/tag/list?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson gson = new Gson();
                            LiveTagResponse response = gson.fromJson(string, LiveTagResponse.class);
                            // Non-success codes and parse failures are only logged, so the list
                            // simply stays empty.
                            if (response.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                ArrayList<LiveTagResponse.Item> items = response.getData();
                                if (!CommonUtil.isEmpty(items)) {
                                    mTags.addAll(items);
                                }
                                // Called even when the data was null or empty and nothing was
                                // appended.
                                mAdapter.notifyDataSetChangedHandler();
                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }

                    }
                });
    }

    /**
     * Shows each tag's name in one row and makes the whole row return that tag in the same
     * "#name#" form as typed input.
     */
    private class Adapter extends BaseAdapter<Holder, LiveTagResponse.Item> {

        public Adapter(Context context, ArrayList<LiveTagResponse.Item> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_topiclist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View v
                , int viewType) {
            return new Holder(v);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Held final so the click listener can read it; the listener finishes the activity
            // with that tag.
            final LiveTagResponse.Item item = getItem(position);
            holder.tv_topic.setText(item.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "#" + item.getName() + "#");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }


    }

    /**
     * tv_topic is marked for injection by view id; the constructor itself only passes itemView to
     * the superclass.
     */
    private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_topic)
        public TextView tv_topic;

        public Holder(View itemView) {
            super(itemView);
        }
    }

}
