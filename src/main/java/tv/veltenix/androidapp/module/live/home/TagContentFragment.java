/*
 * Pages the live rooms of one tag into a three-column grid, with pull-down refresh and pull-up
 * loading of further pages. currentMode decides what each response does. The first load runs in
 * MODE_QUERY with a progress indicator, a refresh restarts at page 0 and replaces the list, and a
 * load-more appends the next page. After every response, success or failure, the progress or pull
 * animation is ended, and pulling the footer is allowed only while the list holds a non-zero
 * multiple of pageNum items.
 */
package tv.veltenix.androidapp.module.live.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.pojo.home.LiveListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

@SuppressLint("ValidFragment")
public class TagContentFragment extends BaseFragment {
	private LiveAdapter mLiveAdapter;
	private ArrayList<LiveListResponse.LiveItem> mLives;
	@Inject(R.id.rv_contents)
	private RecyclerView rv_contents;
	@Inject(R.id.pullView)
	private PullLayout pullView;
	private String tagid;
	private final static int MODE_REFRESH = 0;
	private final static int MODE_LOADMORE = 1;
	private final static int MODE_QUERY = 2;
	/**
	 * Only the first request runs as MODE_QUERY; the pull listeners set REFRESH or LOADMORE, and
	 * nothing sets it back.
	 */
	private int currentMode = MODE_QUERY;
	private int pageNo = 0;
	private int pageNum = 15;

	/**
	 * The tag id is kept only in this field and is inserted into the request path by
	 * getContentList.
	 */
	public TagContentFragment(String tagid) {
		this.tagid = tagid;

	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_tagcontent);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {

		pullView.setPullListener(new PullLayout.PullListener() {
			@Override
			public void onHeading(final PullLayout pullToRefreshLayout) {
				pageNo = 0;
				currentMode = MODE_REFRESH;
				getContentList();
			}

			@Override
			public void onFooting(final PullLayout pullToRefreshLayout) {
				// The next page follows from the items already loaded: with 30 items and pageNum
				// 15, pageNo is 2, the third zero-based page. This relies on every earlier page
				// having come back full, which the footer check after each response keeps
				// enforcing.
				pageNo = mLives.size() / pageNum;
				currentMode = MODE_LOADMORE;
				getContentList();
			}
		});

	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		pullView.setDelayDist(150);
		initList();
	}

	private void initList() {
		mLives = new ArrayList<>();
		mLiveAdapter = new LiveAdapter(getActivity(), mLives);
		rv_contents.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
		rv_contents.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.GRID_LIST, getResources().getDrawable(R.drawable.shape_div)));
		rv_contents.setAdapter(mLiveAdapter);
		getContentList();

	}

	private void getContentList() {
		if (currentMode == MODE_QUERY) {
			showBbProgress();
		}
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));
		HttpUtils.getInstance().interfaceapi("live/list/anchor-tag/" + tagid + "?").params(params).executeGet(new HttpUtils.HttpListener() {


			@Override
			public void onException(Throwable e) {
				// On failure the list is left as it was, and the footer rule is recomputed from
				// it: 30 items allows another pull, while 37 or 0 do not.
				if ((mLives.size() % pageNum) == 0 && mLives.size() != 0) {
					pullView.setCanPullFoot(true);
				} else {
					pullView.setCanPullFoot(false);
				}
				if (currentMode == MODE_QUERY) {
					dismissBbProgress();
				} else {
					stopRefreshOrLoad();
				}
			}

			@Override
			public void onHttpSuccess(String string) {
				try {

					Gson gson = new Gson();
					Type type = new TypeToken<LiveListResponse>() {
					}.getType();
					LiveListResponse responseResult = gson.fromJson(string, type);
					if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {

						ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();

						// Query and refresh replace the list; only load-more keeps the earlier
						// pages and appends to them.
						if (currentMode != MODE_LOADMORE) {
							mLives.clear();
						}
						if (!CommonUtil.isEmpty(lives)) {
							mLives.addAll(lives);
						}
						mLiveAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Runs outside the try, so a parse error or non-success code still ends the
				// progress indicator or pull animation.
				if (currentMode == MODE_QUERY) {
					dismissBbProgress();
				} else {
					stopRefreshOrLoad();
				}
				// A short or empty page means the end was reached, so the footer is locked: 45
				// items after three full pages allows another pull, while 52 does not.
				if ((mLives.size() % pageNum) == 0 && mLives.size() != 0) {
					pullView.setCanPullFoot(true);
				} else {
					pullView.setCanPullFoot(false);
				}


			}
		});
	}

	/**
	 * Posts to mHandler so headFinish or footFinish runs on the looper of the thread that created
	 * the fragment, instead of inside the HTTP callback.
	 */
	private void stopRefreshOrLoad() {
		mHandler.sendEmptyMessage(0);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// A refresh ends the header animation. Any other mode reaching here is
					// load-more, since MODE_QUERY responses dismiss the progress indicator instead
					// of posting.
					if (currentMode == MODE_REFRESH) {
						pullView.headFinish();
					} else {
						pullView.footFinish();
					}
					break;
				default:
					break;
			}
		}
	};

	private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {
		public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
			super(context, datas);

		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_live, parent, false);
		}

		@Override
		protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new LiveHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(LiveHolder holder, int position) {
			// Cells are squares one third of the screen wide, matching the three grid columns: on
			// a 1080-pixel-wide display each cell is 360 by 360.
			int width=CommonUtil.getDisplayMetrics(getContext()).widthPixels/3;
			holder.itemView.getLayoutParams().height=width;
			holder.itemView.getLayoutParams().width=width;
			final LiveListResponse.LiveItem item=getItem(position);
			LiveListResponse.User user = getItem(position).getAnchor();
			holder.tv_nick.setText(user.getNickname());
			String place=getItem(position).getLocation();
			if (!CommonUtil.isEmpty(place)) {
				holder.tv_place.setText(place);
			} else {
				holder.tv_place.setText("火星");
			}
			Utils.showImage(getContext(), holder.iv_cover, 150, 150, NetConfig.getImageUrl(user.getLive_banner()));
			LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
			// A rank id with no level row hides the badge with INVISIBLE, which keeps its layout
			// space. Otherwise the badge image and level text are filled from that row.
			if (levelTable == null) {
				holder.levelRL.setVisibility(View.INVISIBLE);
			} else {
				holder.levelRL.setVisibility(View.VISIBLE);
				Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
				holder.tv_level.setText(levelTable.getLevel());
			}
			// The listener captures this row's item, so the tap opens WatchLiveActivity with that
			// anchor's haoma as the roomnumber extra.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), WatchLiveActivity.class);
					intent.putExtra("roomnumber", item.getAnchor().getHaoma());
					getContext().startActivity(intent);
				}
			});
		}
	}

	private class LiveHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		@Inject(R.id.tv_nick)
		public TextView tv_nick;
		@Inject(R.id.tv_place)
		public TextView tv_place;

		@Inject(R.id.iv_cover)
		public ImageView iv_cover;
		@Inject(R.id.levelRL)
		public RelativeLayout levelRL;
		@Inject(R.id.iv_level)
		public ImageView iv_level;
		@Inject(R.id.tv_level)
		public TextView tv_level;

		public LiveHolder(View itemView) {
			super(itemView);
		}
	}
}
