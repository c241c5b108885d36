/*
 * A dialog that shows one user's header (total points, avatar, gender, nickname, level and VIP
 * badge) above a paged contribution ranking list for a day, month or total period, both loaded
 * over HTTP and parsed with Gson. afterOnCreate sizes the panel, requests the user detail, builds
 * the list and requests the first page. The tabs, the pull header and the pull footer each set
 * pageNo and currentMode before calling getList, whose callback either replaces or appends to
 * mUsers, the list the adapter reads. View updates go through mHandler: message 1 draws the header
 * and message 0 ends the pull animation.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.ranklist.ContributionResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

public class ContributionListDialog extends BaseDialog {

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.tv_totalpoint)
	private TextView tv_totalpoint;
	@Inject(R.id.iv_avatar)
	private XfermodeImageView iv_avatar;
	@Inject(R.id.iv_gender)
	private ImageView iv_gender;
	@Inject(R.id.tv_nick)
	private TextView tv_nick;
	@Inject(R.id.iv_level)
	private ImageView iv_level;
	@Inject(R.id.tv_level)
	private TextView tv_level;
	@Inject(R.id.iv_isvip)
	private ImageView iv_isvip;
	@Inject(R.id.tv_day)
	private TextView tv_day;
	@Inject(R.id.tv_month)
	private TextView tv_month;
	@Inject(R.id.tv_total)
	private TextView tv_total;
	@Inject(R.id.iv_banyuan)
	private ImageView iv_banyuan;
	@Inject(R.id.rv_users)
	private RecyclerView rv_users;
	@Inject(R.id.pullView)
	private PullLayout pullView;
	@Inject(R.id.levelRL)
	private RelativeLayout levelRL;
	@Inject(R.id.parentLL)
	private LinearLayout parentLL;
	/**
	 * Zero-based page index sent as "page". For load-more it is derived from the rows already
	 * held, so it only stays right while every earlier page came back full.
	 */
	private int pageNo = 0;
	/**
	 * 0:下拉刷新 1:上滑加载 2:首次加载
	 */
	private int currentMode = MODE_QUERY;
	/**
	 * The same instance is handed to the adapter in initList, so it is only cleared and appended
	 * to, never replaced. It stays null until initList runs in afterOnCreate.
	 */
	private ArrayList<ContributionResponse.ContributionItem> mUsers;
	private Adapter mAdapter;
	/**
	 * Page size sent as "num". The same value decides whether the footer may pull for another
	 * page.
	 */
	private int pageNum = 15;
	private UserDetailResponse mUserInfo;
	private static final int MODE_REFRESH = 0;
	private static final int MODE_LOADMORE = 1;
	private static final int MODE_QUERY = 2;
	/**
	 * Rank period sent as the "type" parameter. The default MONTHRANK matches the indicator's
	 * untranslated position, since the month tab resets its translation to 0.
	 */
	public static final int DAYRANK = 0;
	public static final int MONTHRANK = 1;
	public static final int TOTALRANK = 2;
	private int type = MONTHRANK;
	/**
	 * When empty, getList falls back to the logged-in user's id. getUserInfo puts it into the path
	 * as it stands.
	 */
	private String mUserId;

	public ContributionListDialog(Context context) {
		super(context);
	}

	public ContributionListDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected ContributionListDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.dialog_contributionlist);
	}

	@Override
	protected void initViews() {
		initWindow(1, 0, Gravity.BOTTOM);
		setCanceledOnTouchOutside(false);
		setAnimate(R.style.animatedialog);
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_total.setOnClickListener(this);
		pullView.setPullListener(new PullLayout.PullListener() {

			@Override
			public void onHeading(PullLayout pullToRefreshLayout) {
				// A refresh restarts at page 0 and, because the mode is not load-more, the success
				// callback clears the old rows first.
				pageNo = 0;
				currentMode = MODE_REFRESH;
				getList();
			}

			@Override
			public void onFooting(PullLayout pullToRefreshLayout) {
				// Next page index from the row count, e.g. 30 rows with pageNum 15 gives page 2,
				// the third page.
				pageNo = mUsers.size() / pageNum;
				currentMode = MODE_LOADMORE;
				getList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			dismiss();
			break;
		case R.id.tv_day:
			// Each tab resets to page 0 in refresh mode, so the new period's rows replace the old
			// ones instead of being appended.
			type = DAYRANK;
			pageNo = 0;
			currentMode = MODE_REFRESH;
			getList();
			// Slides the indicator left by the horizontal distance between the month and day tabs.
			// The total tab mirrors this to the right with the same distance, and month puts it
			// back at 0.
			iv_banyuan.setTranslationX(-CommonUtil.getViewDistX(tv_month,
					tv_day));
			break;
		case R.id.tv_month:
			type = MONTHRANK;
			pageNo = 0;
			currentMode = MODE_REFRESH;
			getList();
			iv_banyuan.setTranslationX(0);
			break;
		case R.id.tv_total:
			type = TOTALRANK;
			pageNo = 0;
			currentMode = MODE_REFRESH;
			getList();
			iv_banyuan.setTranslationX(CommonUtil.getViewDistX(tv_month,
					tv_day));
			break;
		default:
			break;
		}
	}

	public void setUserId(String userId) {
		mUserId = userId;
		// Views exist only after the dialog is created. Before that, afterOnCreate fetches the
		// user info and the list itself, so only later calls need to fetch here, the list from
		// its first page.
		if (tv_total != null) {
			getUserInfo();
			pageNo = 0;
			currentMode = MODE_REFRESH;
			getList();
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		pullView.setNeedAutoFooter(true);
		// Sets the panel to the screen height minus the status bar, e.g. 1920 - 72 = 1848 px.
		parentLL.getLayoutParams().height = CommonUtil.getDisplayMetrics(getActivity()).heightPixels
				- CommonUtil.getStatusBarHeight(getActivity());

		// initList must come before getList, because the list callbacks write into mUsers and
		// notify mAdapter. The user detail request is independent of both.
		getUserInfo();
		initList();
		getList();
	}

	/**
	 * Fetches the user detail for mUserId. A transport failure is ignored, a non-success api_code
	 * shows the server message, and a parse error is only logged. On success the response is
	 * stored in mUserInfo and message 1 is posted, so showInfo runs on the handler's thread.
	 */
	private void getUserInfo() {
		HttpUtils.getInstance().interfaceapi("users/detail/" + mUserId + "?")
				.executeGet(new HttpUtils.HttpListener() {
					@Override
					public void onException(Throwable e) {

					}

					@Override
					public void onHttpSuccess(String result) {
						try {
							Gson gson = new Gson();

							Type type = new TypeToken<UserDetailResponse>() {
							}.getType();
							mUserInfo = gson.fromJson(result, type);
							if (mUserInfo.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
								mHandler.sendEmptyMessage(1);
							} else {
								showToastShort(mUserInfo.getApi_msg() + "");
							}
						} catch (Exception e) {
							LogDebug.e(e);
						}
					}

				});
	}

	/**
	 * Wraps userInfoTrans with a fresh UserInfo, so showInfo reads the detail response through
	 * UserInfo getters.
	 */
	private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
		UserInfo userInfo = new UserInfo();
		return userInfoTrans(userInfo, userInfoResponse);
	}

	private void showInfo() {
		UserInfo userInfo = valueTrans(mUserInfo);
		tv_totalpoint.setText(userInfo.getTotalpoint());
		Utils.showImage(getActivity(), iv_avatar, 100, 100,
				NetConfig.getAvatar(userInfo));
		// Any user for whom isMan is false gets the girl icon.
		if (userInfo.isMan()) {
			iv_gender.setImageResource(R.drawable.gender_boy);
		} else {
			iv_gender.setImageResource(R.drawable.gender_girl);
		}
		tv_nick.setText(userInfo.getNickName());
		LevelTable levelTable = LevelTableManager.getInstance().findByRankId(
				userInfo.getRankid());
		// An unknown rank id hides the level block with INVISIBLE, which keeps its space in the
		// layout.
		if (levelTable != null) {
			levelRL.setVisibility(View.VISIBLE);
			Utils.showImage(getActivity(), iv_level,
					NetConfig.getImageUrl(levelTable.getImg()));
			tv_level.setText(levelTable.getLevel());
		} else {
			levelRL.setVisibility(View.INVISIBLE);
		}

		// vip_util is treated as seconds and scaled to milliseconds to compare with getCurrentMS,
		// e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms. The badge shows only for a positive
		// expiry later than now.
		long viptime = userInfo.getVip_util() * 1000;
		if (viptime > 0) {
			long current = CommonUtil.getCurrentMS();
			if (viptime - current > 0) {
				iv_isvip.setVisibility(View.VISIBLE);
			} else {
				iv_isvip.setVisibility(View.GONE);
			}
		} else {
			iv_isvip.setVisibility(View.GONE);
		}
	}

	private void initList() {
		mUsers = new ArrayList<ContributionResponse.ContributionItem>();
		mAdapter = new Adapter(getActivity(), mUsers);
		rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_users.setAdapter(mAdapter);
		rv_users.addItemDecoration(new DividerItemDecoration(getActivity(),
				DividerItemDecoration.VERTICAL_LIST, getActivity()
						.getResources().getDrawable(R.drawable.shape_div)));
	}

	/**
	 * Builds the ranking query. All three periods use the same endpoint and differ only in the
	 * "type" value. The "id" is mUserId, or the logged-in user's id when mUserId is empty.
	 */
	private void getList() {
		String api = "rankinglist/person?";
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));
		// An unrecognised type adds neither "id" nor "type", leaving only paging parameters.
		switch (type) {
		case DAYRANK:
			api = "rankinglist/person?";
			if (CommonUtil.isEmpty(mUserId)) {
				params.add("id", App.getApp().getUserInfo().getUserid());
			} else {
				params.add("id", mUserId);
			}
			params.add("type", "day");
			break;
		case MONTHRANK:
			api = "rankinglist/person?";
			if (CommonUtil.isEmpty(mUserId)) {
				params.add("id", App.getApp().getUserInfo().getUserid());
			} else {
				params.add("id", mUserId);
			}
			params.add("type", "month");
			break;
		case TOTALRANK:
			api = "rankinglist/person?";
			if (CommonUtil.isEmpty(mUserId)) {
				params.add("id", App.getApp().getUserInfo().getUserid());
			} else {
				params.add("id", mUserId);
			}
			params.add("type", "total");
			break;
		default:
			break;
		}

		HttpUtils.getInstance().interfaceapi(api).params(params)
				.executeGet(new HttpUtils.HttpListener() {
					@Override
					public void onException(Throwable e) {
						// The footer may pull only when the list is non-empty, its size is an
						// exact multiple of pageNum and pageNum is not 100. For example, 30 rows
						// of 15 allows it because the last page was full, while 22 rows does not.
						if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
							pullView.setCanPullFoot(true);
						} else {
							pullView.setCanPullFoot(false);
						}
						// The first load closes the progress indicator. Refresh and load-more
						// instead end the pull animation through mHandler.
						if (currentMode == MODE_QUERY) {
							dismissBbProgress();
						} else {
							stopRefreshOrLoad();
						}
					}

					@Override
					public void onHttpSuccess(String result) {
						try {
							Gson gson = new Gson();
							Type type = new TypeToken<ContributionResponse>() {
							}.getType();
							ContributionResponse rankingListResponse = gson
									.fromJson(result, type);
							if (rankingListResponse.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
								ArrayList<ContributionResponse.ContributionItem> users = rankingListResponse
										.getData();
								// Refresh and first load replace the rows; only load-more appends.
								// An empty or null page still clears on refresh, leaving an empty
								// list.
								if (currentMode != MODE_LOADMORE) {
									mUsers.clear();
								}
								if (!CommonUtil.isEmpty(users)) {
									mUsers.addAll(users);
								}
								mAdapter.notifyDataSetChangedHandler();
							}
						} catch (Exception e) {
							LogDebug.e(e);
						}
						// Runs after the try block even when parsing failed or the api_code was
						// not success, so the spinner or pull animation always ends.
						if (currentMode == MODE_QUERY) {
							dismissBbProgress();
						} else {
							stopRefreshOrLoad();
						}
						// Re-evaluated after the merge, so a short or empty page turns the footer
						// off.
						if (mUsers.size() % pageNum == 0 && mUsers.size() != 0 && pageNum != 100) {
							pullView.setCanPullFoot(true);
						} else {
							pullView.setCanPullFoot(false);
						}
					}
				});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog. Message 0
	 * finishes the header during a refresh and the footer otherwise. Message 1 draws the user
	 * header.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (currentMode == MODE_REFRESH) {
					pullView.headFinish();
				} else {
					pullView.footFinish();
				}
				break;
			case 1:
				showInfo();
				break;
			default:
				break;
			}
		};
	};

	private void stopRefreshOrLoad() {
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Binds each ContributionItem in mUsers to an item_ranklist row, showing the consumer's
	 * profile, the item total and a follow toggle.
	 */
	private class Adapter extends
			BaseAdapter<Holder, ContributionResponse.ContributionItem> {

		public Adapter(Context context, ArrayList<ContributionResponse.ContributionItem> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(
					R.layout.item_ranklist, parent, false);
		}

		@Override
		protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new Holder(itemView);
		}

		@Override
		protected void afterBindViewHolder(Holder holder, int position) {
			final ContributionResponse.ContributionItem contributionItem = getItem(position);
			final ContributionResponse.User user = contributionItem.getConsumer();
			holder.tv_type.setText("共收到");
			holder.tv_unit.setText("积分");
			// Only positions 0 to 2 get a medal. Other rows set GONE explicitly so a recycled row
			// does not keep a medal.
			if (position == 0) {
				holder.iv_top3.setVisibility(View.VISIBLE);
				holder.iv_top3.setImageResource(R.drawable.list_one);
			} else if (position == 1) {
				holder.iv_top3.setVisibility(View.VISIBLE);
				holder.iv_top3.setImageResource(R.drawable.list_two);
			} else if (position == 2) {
				holder.iv_top3.setVisibility(View.VISIBLE);
				holder.iv_top3.setImageResource(R.drawable.list_three);
			} else {
				holder.iv_top3.setVisibility(View.GONE);
			}
			holder.tv_nick.setText(user.getNickname());
			holder.tv_num.setText(contributionItem.getTotal());
			// Only the string "1" counts as male. A null or any other value shows the girl icon.
			if (user.getGender() != null && user.getGender().equals("1")) {
				holder.iv_gender.setImageResource(R.drawable.gender_boy);
			} else {
				holder.iv_gender.setImageResource(R.drawable.gender_girl);
			}

			Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

			// Unlike showInfo, this compares vip_util in seconds against the current time divided
			// by 1000. An expired or non-positive value hides the badge with INVISIBLE.
			long viptime = user.getVip_util();
			if (viptime > 0) {
				long current = CommonUtil.getCurrentMS() / 1000;
				if (current < viptime) {
					holder.iv_vip.setVisibility(View.VISIBLE);
				} else {
					holder.iv_vip.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.iv_vip.setVisibility(View.INVISIBLE);
			}
			LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
			if (levelTable != null) {
				holder.levelRL.setVisibility(View.VISIBLE);
				Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
				holder.tv_level.setText(levelTable.getLevel());
			} else {
				holder.levelRL.setVisibility(View.INVISIBLE);
			}
			// The icon and its listener are set on every bind, so a recycled row always acts on
			// the item now bound to it. After a follow or unfollow flips is_follow, the redraw
			// swaps both.
			String is_follow = user.getIs_follow();
			if ("1".equals(is_follow)) {
				holder.iv_status.setImageResource(R.drawable.selected_yellow);
				holder.iv_status
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								unfollowUser(contributionItem);
							}
						});
			} else {
				holder.iv_status.setImageResource(R.drawable.add_yellow);
				holder.iv_status
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								followUser(contributionItem);
							}
						});
			}
			// Opens the profile screen, passing the consumer's id under the extra "userinfo".
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
					intent.putExtra("userinfo", user.getId());
					getActivity().startActivity(intent);
				}
			});
		}
	}

	/**
	 * Refuses to follow the logged-in user's own id before any request is sent. On success it sets
	 * is_follow to "1" on the shared item and redraws the list. Both a non-success code and a
	 * parse error show the same failure toast, and a transport error shows the network toast.
	 */
	private void followUser(final ContributionResponse.ContributionItem contributionItem) {
		final ContributionResponse.User user = contributionItem.getConsumer();
		if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
			showToastShort("您不能关注自己");
			return;
		}
		HttpUtils.getInstance().interfaceapi("follow/" + user.getId() + "?")
				.executeGet(new HttpUtils.HttpListener() {

					@Override
					public void onHttpSuccess(String result) {
						try {
							Type type = new TypeToken<ResponseResult>() {
							}.getType();
							Gson gson = new Gson();
							ResponseResult responseresult = gson.fromJson(
									result, type);
							if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
								showToastShort("关注成功");
								contributionItem.getConsumer().setIs_follow("1");
								mAdapter.notifyDataSetChangedHandler();
							} else {
								showToastShort("操作失败");
							}
						} catch (Exception e) {
							LogDebug.e(e);
							showToastShort("操作失败");
						}
					}

					@Override
					public void onException(Throwable e) {
						showToastShort("网络异常");
					}
				});
	}

	/**
	 * Mirrors followUser without the self check. On success it sets is_follow to "0" so the row
	 * shows the follow icon again.
	 */
	private void unfollowUser(final ContributionResponse.ContributionItem contributionItem) {
		final ContributionResponse.User user = contributionItem.getConsumer();
		HttpUtils.getInstance().interfaceapi("unfollow/" + user.getId() + "?")
				.executeGet(new HttpUtils.HttpListener() {

					@Override
					public void onHttpSuccess(String result) {
						try {
							Type type = new TypeToken<ResponseResult>() {
							}.getType();
							Gson gson = new Gson();
							ResponseResult responseresult = gson.fromJson(
									result, type);
							if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
								showToastShort("取消关注成功");
								contributionItem.getConsumer().setIs_follow("0");
								mAdapter.notifyDataSetChangedHandler();
							} else {
								showToastShort("操作失败");
							}
						} catch (Exception e) {
							LogDebug.e(e);
							showToastShort("操作失败");
						}
					}

					@Override
					public void onException(Throwable e) {
						showToastShort("网络异常");
					}
				});
	}

	private class Holder extends android.support.v7.widget.RecyclerView.ViewHolder {

		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;
		@Inject(R.id.iv_level)
		public ImageView iv_level;
		@Inject(R.id.iv_gender)
		public ImageView iv_gender;
		@Inject(R.id.iv_vip)
		public ImageView iv_vip;
		@Inject(R.id.iv_top3)
		public ImageView iv_top3;
		@Inject(R.id.iv_status)
		public ImageView iv_status;
		@Inject(R.id.tv_nick)
		public TextView tv_nick;
		@Inject(R.id.tv_level)
		public TextView tv_level;
		@Inject(R.id.tv_type)
		public TextView tv_type;
		@Inject(R.id.tv_num)
		public TextView tv_num;
		@Inject(R.id.tv_unit)
		public TextView tv_unit;
		@Inject(R.id.levelRL)
		public RelativeLayout levelRL;

		public Holder(View itemView) {
			super(itemView);
		}
	}
}
