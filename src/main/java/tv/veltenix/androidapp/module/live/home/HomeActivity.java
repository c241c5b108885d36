/*
 * Shows the anchor tags fetched from the server as a horizontal, selectable strip and puts one
 * TagContentFragment per tag into the content frame. afterOnCreate sets up the fragment manager
 * and an adapter over mTags, then requests the tags. A successful response fills mTags, marks the
 * first tag selected and posts message 0 to mHandler, whose initFragmentList builds the fragments
 * and shows the selected one. mTags and mFragments are parallel lists: tag i belongs to fragment
 * i, and both the item click handler and initFragmentList rely on that.
 */
package tv.veltenix.androidapp.module.live.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;
import tv.veltenix.androidapp.util.HttpUtils;

public class HomeActivity extends BaseActivity {
	private FragmentManager mFragmentManager;
	/**
	 * Backing list of mTagsAdapter, so it is cleared and refilled in place rather than replaced;
	 * each entry carries the selected flag that drives the highlight.
	 */
	private ArrayList<HomeTagsResponse.Data> mTags;
	private TagsAdapter mTagsAdapter;
	@Inject(R.id.iv_back)
	private ImageView back;
    @Inject(R.id.rv_tags)
    private RecyclerView rv_tags;
	/**
	 * Filled only by initFragmentList, in the same order as mTags, so a tag's position is also its
	 * fragment's index.
	 */
	ArrayList<TagContentFragment> mFragments=new ArrayList<>();
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_home);

	}

	@Override
	protected void initViews() {

	}
    @Override
    public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
            }

    }

    @Override
	protected void onSetListener() {
		back.setOnClickListener(this);
        // Selection is exclusive: every flag is cleared before the tapped one is set. With three
        // tags, tapping position 2 leaves the flags false, false, true, redraws the strip and
        // shows mFragments.get(2).
        rv_tags.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                for (HomeTagsResponse.Data data : mTags) {
                    data.setIsselected(false);
                }
                mTags.get(position).setIsselected(true);
                mTagsAdapter.notifyDataSetChanged();
                mFragmentManager.showFragment(mFragments.get(position));
            }
        });
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// The fragment manager must exist before the tags request, because initFragmentList uses
		// it once the response arrives.
		mFragmentManager = initFragmentManager(R.id.contentFrame);
		initTagsList();
	}

	private void initTagsList(){
		mTags = new ArrayList<>();
		mTagsAdapter = new TagsAdapter(this, mTags);
		rv_tags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv_tags.setAdapter(mTagsAdapter);
		getTags();

	}
	private void getTags() {
		HttpUtils.getInstance().interfaceapi("tags/anchor?").executeGet(new HttpUtils.HttpListener() {


			@Override
			public void onException(Throwable e) {

				super.onException(e);
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<HomeTagsResponse>() {
					}.getType();
					HomeTagsResponse responseResult = gson.fromJson(string, type);
					// Only a response whose api code equals NetConfig.CODE_SUCCESS touches mTags;
					// otherwise the current list stays. A null api code makes this call throw,
					// which the catch below logs.
					if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						mTags.clear();
						if(!CommonUtil.isEmpty(responseResult.getData())) {
							mTags.addAll(responseResult.getData());
							// The first tag starts selected, which is what initFragmentList reads
							// to pick the fragment to show first.
							mTags.get(0).setIsselected(true);
							// Fragment creation runs through mHandler, on the thread that built
							// this activity, rather than inside the HTTP callback.
							mHandler.sendEmptyMessage(0);
						}
						// Runs even when the response had no tags, so the cleared list is redrawn
						// empty.
						mTagsAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}


			}
		});
	}

	private Handler mHandler=new Handler(){


		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					initFragmentList();
					break;
				default:
					break;
			}
		}
	};

 	private void initFragmentList(){
	 	// With no tags nothing is created or shown. Otherwise one fragment is made per tag, in tag
	 	// order, and each fragment whose tag is selected is shown; right after a load that is only
	 	// index 0.
	 	if(!CommonUtil.isEmpty(mTags)){
			for (HomeTagsResponse.Data tag : mTags) {
				mFragments.add(new TagContentFragment(tag.getId()));

			}
           int count= mTags.size();
			for(int i=0;i<count;i++){
				if(mTags.get(i).isselected()){
					mFragmentManager.showFragment(mFragments.get(i));
				}
			}

		}
	}

	private class TagsAdapter extends BaseAdapter<TagsHolder, HomeTagsResponse.Data> {
		public TagsAdapter(Context context, ArrayList<HomeTagsResponse.Data> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_home_taglist, parent, false);
		}

		@Override
		protected TagsHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new TagsHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(TagsHolder holder, int position) {
			// The selected tag gets theme_yellow text and a visible underline. Others get the
			// subtitle color and an INVISIBLE underline, which still takes its layout space so
			// every item keeps the same height.
			HomeTagsResponse.Data item=getItem(position);
			holder.tv_tag.setText(item.getName());
			if (item.isselected()) {
				holder.tv_tag.setTextColor(HomeActivity.this.getResources().getColor(R.color.theme_yellow));
				holder.underline.setVisibility(View.VISIBLE);
			} else {
				holder.tv_tag.setTextColor(HomeActivity.this.getResources().getColor(R.color.subtitle));
				holder.underline.setVisibility(View.INVISIBLE);

			}

		}
	}

	private class TagsHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.tv_tag)
		public TextView tv_tag;
		@Inject(R.id.underline)
		public View underline;

		public TagsHolder(View itemView) {
			super(itemView);

		}
	}
}
