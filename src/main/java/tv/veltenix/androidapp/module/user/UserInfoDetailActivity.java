/*
 * Shows one user's profile: header details, the top three contributors, and a paged list of that
 * user's posts in one of three categories. It also offers follow, chat, report, block, like and
 * delete actions. The user id comes from the "userinfo" extra and appears in every request path.
 * afterOnCreate starts the header, contributor and post requests; the first two each set a flag,
 * and checkAllGet ends the spinner and progress only once both have answered. Post requests close
 * their own progress or pull state, choosing their endpoint by currentData and their paging by
 * pageNo and currentMode. EventBus events from other screens patch counts or force a refresh,
 * which is why registration spans afterOnCreate to onDestroy.
 */
package tv.veltenix.androidapp.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.entity.event.FollowEvent;
import tv.veltenix.androidapp.entity.event.NotifyDynamicEntity;
import tv.veltenix.androidapp.entity.event.NotifyGoodEntity;
import tv.veltenix.androidapp.module.found.dynamic.DynamicDetailActivity;
import tv.veltenix.androidapp.module.found.dynamic.GoodDetailActivity;
import tv.veltenix.androidapp.module.found.dynamic.VideoDetailActivity;
import tv.veltenix.androidapp.module.message.ChatActivity;
import tv.veltenix.androidapp.module.ranking.ContributionListActivity;
import tv.veltenix.androidapp.module.room.PlayLiveActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.ranklist.ContributionResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.LargePhotoActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.view.dialog.ReportDialog;

/**
 * 用户详情
 */
public class UserInfoDetailActivity extends BaseActivity{

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	
	@Inject(R.id.tv_cost)
	private TextView tv_cost;

	@Inject(R.id.iv_avatar)
	private XfermodeImageView iv_avatar;
	
	@Inject(R.id.iv_gender)
	private ImageView iv_gender;
	
	@Inject(R.id.iv_more)
	private ImageView iv_more;
	
	@Inject(R.id.iv_isvip)
	private ImageView iv_isvip;
	
	@Inject(R.id.tv_numbertype)
	private TextView tv_numbertype;
	
	@Inject(R.id.tv_number)
	private TextView tv_number;
	
	@Inject(R.id.tv_nick)
	private TextView tv_nick;
	
	@Inject(R.id.tv_level)
	private TextView tv_level;
	
	@Inject(R.id.iv_level)
	private ImageView iv_level;
	
	@Inject(R.id.levelRL)
	private RelativeLayout levelRL;
	
	@Inject(R.id.tv_fannum)
	private TextView tv_fannum;
	
	@Inject(R.id.tv_favnum)
	private TextView tv_favnum;
	
	@Inject(R.id.tv_follow)
	private TextView tv_follow;
	
	@Inject(R.id.tv_lianxi)
	private TextView tv_lianxi;
	
	@Inject(R.id.tv_jiaoyi)
	private TextView tv_jiaoyi;
	
	@Inject(R.id.tv_shangping)
	private TextView tv_shangping;
	
	@Inject(R.id.tv_video)
	private TextView tv_video;
	
	@Inject(R.id.tv_chat)
	private TextView tv_chat;
	
	@Inject(R.id.appbar)
	private AppBarLayout appbar;
	
	@Inject(R.id.pullView)
	private PullLayout pullView;
	
	@Inject(R.id.rv_dynamic)
	private RecyclerView rv_dynamic;
	
	@Inject(R.id.rv_contribution)
	private RecyclerView rv_contribution;
	
	@Inject(R.id.contributionLL)
	private LinearLayout contributionLL;
	
	
	/**
	 * Built once in initDynamicList so changeMode can swap list and grid layouts, with their
	 * matching dividers, without rebuilding them.
	 */
	private LinearLayoutManager linearLayoutManager;
	private DividerItemDecoration linearDivider;
	private GridLayoutManager gridLayoutManager;
	private DividerItemDecoration gridDivider;
	
	/**
	 * Created lazily and reused: mReportDialog serves posts, mReportPersonDialog serves this user,
	 * and mConfirmDialog confirms deletes.
	 */
	private ReportDialog mReportDialog;
	private ReportDialog mReportPersonDialog;
	private ConfirmDialog mConfirmDialog;
	
	/**
	 * Last successful user detail; it stays null until the first load succeeds, which is why
	 * onClick checks it before toggling follow.
	 */
	private UserDetailResponse mUserInfo;
	private String mUserId;
	
	/**
	 * Shared with ContributionAdapter; getContribution clears and refills this same list in place,
	 * so the adapter's reference stays valid.
	 */
	private ArrayList<ContributionResponse.ContributionItem> mContributionItems;
	private ContributionAdapter mContributionAdapter;
	
	
	/**
	 * Set by the user-detail and contributor callbacks whether the request succeeded or not;
	 * checkAllGet clears both once both are true.
	 */
	private boolean isUserInfoGet=false;
	private boolean isContributionGet=false;
	
	/**
	 * Created with the activity, so its messages run on the main thread. Message 0 ends the pull
	 * state and message 1 renders mUserInfo, which lets the HTTP callbacks reach the views through
	 * it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://停止刷新
				// Any mode other than MODE_REFRESH, including the first MODE_QUERY load, ends the
				// footer instead of the header.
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
		}
	};
	
	/**
	 * Shared with DynamicAdapter. isGrid picks the layout and the item view types, and currentData
	 * picks which of the three post categories is loaded and acted on.
	 */
	private ArrayList<DynamicListResponse.DynamicItem> mDynamics;
	private DynamicAdapter mDynamicAdapter;
	private boolean isGrid = false;
	private int currentData=DATA_JIAOYI;
	
	/**
	 * pageNo is a zero-based page index and pageNum the page size of 15. currentMode tells the
	 * post callback whether to replace or append and which spinner to end.
	 */
	private int pageNo = 0;
	private int pageNum = 15;
	private int currentMode = MODE_QUERY;
	private static final int MODE_REFRESH = 0;

	private static final int MODE_LOADMORE = 1;
	
	private static final int MODE_QUERY=2;

	/**
	 * Each category maps to a path prefix used by list, delete, like and report: post, post2 or
	 * post3.
	 */
	private static final int DATA_JIAOYI=0;
	private static final int DATA_SHANGPING=1;
	private static final int DATA_VIDEO=2;
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_userinfodetail);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void onSetListener() {
		// The activity is the click listener for these views, and onClick dispatches by view id.
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		contributionLL.setOnClickListener(this);
		
		tv_follow.setOnClickListener(this);
		tv_jiaoyi.setOnClickListener(this);
		tv_shangping.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		
		tv_chat.setOnClickListener(this);

		pullView.setPullListener(new PullLayout.PullListener() {

			@Override
			public void onHeading(PullLayout pullToRefreshLayout) {
				// A follow reloads the user info alone and leaves its flag set; this round waits
				// for its own answer.
				isUserInfoGet=false;
				getUserInfo();
				getContribution();
				pageNo = 0;
				currentMode = MODE_REFRESH;
				queryDynamic();
			}

			@Override
			public void onFooting(PullLayout pullToRefreshLayout) {
				// The next page index comes from how many posts are loaded, using integer
				// division: 30 posts give 30/15 = 2, the third page.
				pageNo = mDynamics.size() / pageNum;
				currentMode = MODE_LOADMORE;
				queryDynamic();
			}
		});
		appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// The header can be pulled only while the app bar is fully expanded (offset 0);
				// any collapse gives a negative offset and disables it.
				pullView.setCanPullHead(verticalOffset==0?true:false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_follow:
			if(mUserInfo!=null){
				// is_follow "1" means this user is already followed, so the same button toggles
				// between unfollow and follow.
				if(mUserInfo.getIs_follow().equals("1")){
					unFollowUser();
				}else{
					followUser();
				}
			}
			break;
		case R.id.iv_more://举报这个人
			showMoreDialog();
			break;
		case R.id.tv_chat:
			toChatActivity();
			break;
		case R.id.contributionLL:
			toContributionList();
			break;
		case R.id.tv_jiaoyi:
			showJiaoyi();
			break;
		case R.id.tv_shangping:
			showShangping();
			break;
		case R.id.tv_video:
			showVideo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any exception inside this block is caught and ignored, so the tap then does nothing.
	 */
	private void toChatActivity() {
		try {
			// Messaging yourself is refused by comparing the logged-in user's id with the
			// profile's id.
			if(App.getApp().getUserInfo().getUserid().equals(mUserId)){
				showToastShort("您不能给自己发私信");
			}else{
				Intent intent = new Intent(UserInfoDetailActivity.this,ChatActivity.class);
				intent.putExtra("userinfo", mUserId);
				intent.putExtra("title", mUserInfo.getNickname());
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The dialog is built once with its block option shown. Its listener is replaced on each show,
	 * and both actions use mUserId rather than the id the dialog passes back.
	 */
	private void showMoreDialog() {
		if(mReportPersonDialog==null){
			mReportPersonDialog = new ReportDialog(this);
			mReportPersonDialog.setShowLaHei(true);
		}
		mReportPersonDialog.setListener(new ReportDialog.Listener() {
			
			@Override
			public void onReport(String id) {//举报
				reportPerson(mUserId);
			}
			
			@Override
			public void onLaHei(String id) {//拉黑
				laHeiPerson(mUserId);
			}
		});
		mReportPersonDialog.show();
	}

	/**
	 * Opens the full contributor list for the same user, under the same "userinfo" extra key.
	 */
	private void toContributionList() {
		Intent intent = new Intent(this,ContributionListActivity.class);
		intent.putExtra("userinfo", mUserId);
		startActivity(intent);
	}
	
	
	@Override
	protected void onGetIntent(Intent intent) {
		// An absent or empty user id leaves nothing to load, so the screen closes.
		mUserId = intent.getStringExtra("userinfo");
		if(CommonUtil.isEmpty(mUserId)){
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance receives a new user id here, and all three sections are reloaded for
		// it, its posts from the first page.
		mUserId = intent.getStringExtra("userinfo");
		if(CommonUtil.isEmpty(mUserId)){
			finish();
		}else{
			pageNo = 0;
			currentMode = MODE_QUERY;
			isUserInfoGet=false;
			showBbProgress();
			getContribution();
			getUserInfo();
			queryDynamic();
		}
	}
	
	/**
	 * Registers for EventBus before starting the three loads, then marks the trade tab as selected
	 * to match the initial DATA_JIAOYI.
	 */
	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		// A stay time of zero, with the post list as the pullable view, so pulls are driven by
		// scrolling rv_dynamic.
		pullView.setStayTime(0L);
		pullView.setPullableView(rv_dynamic);
		initContributionList();
		initDynamicList();
		
		showBbProgress();
		getContribution();
		getUserInfo();
		queryDynamic();
		
		
		tv_shangping.setSelected(false);
		tv_jiaoyi.setSelected(true);
		tv_video.setSelected(false);
	}
	
	@Override
	public void onDestroy() {
		// Unregistering before super keeps EventBus from delivering events to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	/**
	 * Contributors appear as a horizontal row whose size is measured from its content.
	 */
	private void initContributionList(){
		mContributionItems=new ArrayList<ContributionResponse.ContributionItem>();
		mContributionAdapter=new ContributionAdapter(this, mContributionItems);
		rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv_contribution.setAdapter(mContributionAdapter);
	}
	
	/**
	 * Both loads must answer before the round ends. If the user detail arrives first, only
	 * isUserInfoGet is true and nothing happens; when the contributors answer, both are true, the
	 * spinners stop and both flags reset for the next round.
	 */
	private void checkAllGet(){
		if(isUserInfoGet&&isContributionGet){
			stopRefresh();
			dismissBbProgress();
			isContributionGet=false;
			isUserInfoGet=false;
		}
	}
	
	
	/**
	 * Asks the "total" ranking for this user, page 0 with 3 entries.
	 */
	private void getContribution(){
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", "0");
		params.add("num", "3");
		params.add("id", mUserId);
		params.add("type", "total");
		HttpUtils.getInstance().interfaceapi("rankinglist/person?").params(params).executeGet(new HttpUtils.HttpListener() {
			
			@Override
			public void onException(Throwable e) {
				// A failed request still counts as answered, so the progress overlay cannot wait
				// forever.
				isContributionGet=true;
				checkAllGet();
			}
			
			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<ContributionResponse>() {
					}.getType();
					ContributionResponse responseResult = gson.fromJson(string, type);
					if(responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
						ArrayList<ContributionResponse.ContributionItem> items = responseResult.getData();
						// Cleared before refilling, so a success with no data empties the row.
						mContributionItems.clear();
						if(!CommonUtil.isEmpty(items)){
			            	int size = items.size();
			            	// Keeps at most three entries even if the server sends more: 5 items
			            	// add only the first 3.
			            	if(size>=3){
			            		size=3;
			            	}
			            	for (int i = 0; i < size; i++) {
			            		mContributionItems.add(items.get(i));
							}
			            }
						mContributionAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Set after the try as well, so a parse error or a non-success code still
				// completes the round.
				isContributionGet=true;
				checkAllGet();
			}
		});
		
	}
	
	/**
	 * Fills a fresh UserInfo from the response through userInfoTrans, so showInfo reads all header
	 * fields from one type.
	 */
	private UserInfo valueTrans(UserDetailResponse userInfoResponse){
		UserInfo userInfo=new UserInfo();
		return userInfoTrans(userInfo,userInfoResponse);
	}
	
	
	/**
	 * Called only through handler message 1, after mUserInfo has been set by a successful load.
	 */
	private void showInfo() {
		UserInfo userInfo = valueTrans(mUserInfo);
		tv_cost.setText(userInfo.getTotalcost());
		Utils.showImage(this, iv_avatar, 100, 100,
				NetConfig.getAvatar(userInfo));
		if (userInfo.isMan()) {
			iv_gender.setImageResource(R.drawable.gender_boy);
		} else {
			iv_gender.setImageResource(R.drawable.gender_girl);
		}
		if (userInfo.isLianghao()) {
			tv_numbertype.setText("靓号:");
		} else {
			tv_numbertype.setText("恋狗号:");
		}
		tv_number.setText(userInfo.getUserNumber());
		tv_nick.setText(userInfo.getNickName());
		LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
		if (levelTable == null) {
			levelRL.setVisibility(View.INVISIBLE);
		} else {
			levelRL.setVisibility(View.VISIBLE);
			Utils.showImage(this, iv_level,
					NetConfig.getImageUrl(levelTable.getImg()));
			tv_level.setText(levelTable.getLevel());
		}

		// vip_util is in seconds and is scaled to milliseconds to compare with the current time;
		// the 1000L literal makes the product a long.
		long viptime = userInfo.getVip_util()*1000L;
		// A zero or negative deadline means no VIP; a positive one shows the badge only while it
		// is still in the future.
		if(viptime>0){//判断vip截止时间
			long current = CommonUtil.getCurrentMS();
			if (viptime-current>0) {
				iv_isvip.setVisibility(View.VISIBLE);
			} else {
				iv_isvip.setVisibility(View.GONE);
			}
		}else{
			iv_isvip.setVisibility(View.GONE);
		}
		
		tv_fannum.setText(String.valueOf(userInfo.getFannum()));
		tv_favnum.setText(String.valueOf(userInfo.getFavnum()));
		// The follow label reads is_follow from the raw response, the same field onClick checks.
		if(mUserInfo.getIs_follow().equals("1")){
			tv_follow.setText("已关注");
		}else{
			tv_follow.setText("关注");
		}
		if(TextUtils.isEmpty(userInfo.getSummary())){
			tv_lianxi.setText("");
		}else{
			tv_lianxi.setText(userInfo.getSummary());
		}
	}

	

	/**
	 * The user id sits in the path; the request carries no query parameters.
	 */
	private void getUserInfo() {
		HttpUtils.getInstance().interfaceapi("users/detail/"+mUserId+"?").executeGet(new HttpUtils.HttpListener() {
			
			@Override
			public void onException(Throwable e) {
				isUserInfoGet=true;
				checkAllGet();
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<UserDetailResponse>() {
					}.getType();
					UserDetailResponse response = gson.fromJson(string, type);
					if(response.getApi_code().equals(NetConfig.CODE_SUCCESS)){
						mUserInfo = response;
						// Rendering goes through the handler so that showInfo touches views on the
						// main thread.
						mHandler.sendEmptyMessage(1);
					}else{
						// On a non-200 code the server message is shown. mUserInfo keeps the last
						// user detail loaded, if any.
						showToastShort(""+response.getApi_msg());
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Marks the answer whatever the outcome, matching the failure branch above.
				isUserInfoGet=true;
				checkAllGet();
			}
		});
	}
	
	
	/**
	 * Posts message 0; the handler decides between header and footer from currentMode.
	 */
	private void stopRefresh() {
		mHandler.sendEmptyMessage(0);
	}

	private void followUser() {//关注
		// Following yourself is refused before any request is made.
		if(mUserId.equals(App.getApp().getUserInfo().getUserid())){
			showToastShort("您不能关注自己");
		}else{
			HttpUtils.getInstance().interfaceapi("follow/"+mUserId+"?").executeGet(new HttpUtils.HttpListener() {
				
				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onHttpSuccess(String string) {
					try {
						Type type = new TypeToken<ResponseResult>() {
						}.getType();
						Gson gson = new Gson();
						ResponseResult responseresult = gson.fromJson(string, type);
						if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
							showToastShort("关注成功");
							// Other screens are told through a FollowEvent, and the logged-in
							// user's following count goes up by one and is reposted. The detail is
							// then reloaded so the button text and fan count match the server.
							EventBus.getDefault().post(new FollowEvent(mUserId, true));
							UserInfo info = App.getApp().getUserInfo();
							info.setFavnum(info.getFavnum()+1);
							EventBus.getDefault().post(App.getApp().getUserInfo());
							getUserInfo();
						} else {
							showToastShort("操作失败");
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
				}
			});
		}
	}
	
	/**
	 * Mirrors followUser without the self check: on success it posts a FollowEvent, lowers the
	 * count by one and reloads the detail.
	 */
	private void unFollowUser(){//取消关注
		HttpUtils.getInstance().interfaceapi("unfollow/"+mUserId+"?").executeGet(new HttpUtils.HttpListener() {
			
			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<ResponseResult>() {
					}.getType();
					Gson gson = new Gson();
					ResponseResult responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						showToastShort("取消关注成功");
						EventBus.getDefault().post(new FollowEvent(mUserId, false));
						UserInfo info = App.getApp().getUserInfo();
						info.setFavnum(info.getFavnum()-1);
						EventBus.getDefault().post(App.getApp().getUserInfo());
						getUserInfo();
					} else {
						showToastShort("操作失败");
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}
		});
	}
	
	private void initDynamicList() {
		
		// The grid has three columns; both dividers use the same drawable and differ only in mode.
		linearLayoutManager = new LinearLayoutManager(this);
		gridLayoutManager = new AutoMeasureGrideLayoutManager(this, 3);
		linearDivider = new DividerItemDecoration(this,
				DividerItemDecoration.VERTICAL_LIST, getResources()
						.getDrawable(R.drawable.shape_div));
		
		gridDivider = new DividerItemDecoration(this,
				DividerItemDecoration.GRID_LIST, getResources().getDrawable(R.drawable.shape_div));
		
		mDynamics=new ArrayList<DynamicListResponse.DynamicItem>();
		mDynamicAdapter=new DynamicAdapter(this, mDynamics);
		rv_dynamic.setLayoutManager(linearLayoutManager);
		rv_dynamic.setAdapter(mDynamicAdapter);
		// The list starts in list mode, so only the linear divider is attached at first.
		rv_dynamic.addItemDecoration(linearDivider);
	}
	
	
	/**
	 * Toggles between list and grid. Each switch removes the old divider before adding the new
	 * one, so only one decoration is ever attached, and it moves the selection between the trade
	 * and goods tabs.
	 */
	public void changeMode() {
		if (isGrid) {
			isGrid = false;
			rv_dynamic.setLayoutManager(linearLayoutManager);
			rv_dynamic.removeItemDecoration(gridDivider);
			rv_dynamic.addItemDecoration(linearDivider);
			tv_shangping.setSelected(false);
			tv_jiaoyi.setSelected(true);
		} else {
			isGrid = true;
			rv_dynamic.setLayoutManager(gridLayoutManager);
			rv_dynamic.removeItemDecoration(linearDivider);
			rv_dynamic.addItemDecoration(gridDivider);
			tv_shangping.setSelected(true);
			tv_jiaoyi.setSelected(false);
		}
	}
	/**
	 * Tab selection always updates, but the list reloads only when the category actually changes.
	 * The reload starts from page 0 in refresh mode, so the result replaces the list and ends the
	 * header.
	 */
	private void showJiaoyi(){
		tv_shangping.setSelected(false);
		tv_video.setSelected(false);
		tv_jiaoyi.setSelected(true);
		
		if(currentData!=DATA_JIAOYI){
			currentData=DATA_JIAOYI;
			pageNo = 0;
			currentMode = MODE_REFRESH;
			queryDynamic();
		}
	}
	private void showShangping(){
		tv_shangping.setSelected(true);
		tv_video.setSelected(false);
		tv_jiaoyi.setSelected(false);
		
		if(currentData!=DATA_SHANGPING){
			currentData=DATA_SHANGPING;
			pageNo = 0;
			currentMode = MODE_REFRESH;
			queryDynamic();
		}
	}
	private void showVideo(){
		tv_shangping.setSelected(false);
		tv_video.setSelected(true);
		tv_jiaoyi.setSelected(false);
		
		
		
		if(currentData!=DATA_VIDEO){
			currentData=DATA_VIDEO;
			pageNo = 0;
			currentMode = MODE_REFRESH;
			queryDynamic();
		}
	}
	
	/**
	 * The category picks the endpoint, and pageNo and pageNum become the "page" and "num"
	 * parameters.
	 */
	private void queryDynamic() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));
		String inter = "post/list/"+mUserId+"?";
		if(currentData == DATA_SHANGPING){
			inter = "post2/list/"+mUserId+"?";
		}else if(currentData == DATA_VIDEO){
			inter = "post3/list/"+mUserId+"?";
		}
		HttpUtils.getInstance().interfaceapi(inter).params(params).executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				// On failure, footer availability is recomputed from the posts already loaded. The
				// first load closes its progress overlay, while pulls end their header or footer.
				pullView.setCanPullFoot(canPullFoot());
				if(currentMode==MODE_QUERY){
					dismissBbProgress();
				}else{
					stopRefresh();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<DynamicListResponse>() {
					}.getType();
					DynamicListResponse responseResult = gson.fromJson(string, type);
					if(responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)){
						ArrayList<DynamicListResponse.DynamicItem> dynamics = responseResult.getData();
						// Refresh and first load replace the list; load-more appends. Starting
						// with 15 posts, a load-more returning 15 gives 30, while a refresh
						// returning 15 gives 15.
						if(currentMode!=MODE_LOADMORE){
							mDynamics.clear();
						}
						if(!CommonUtil.isEmpty(dynamics)){
							mDynamics.addAll(dynamics);
						}
						mDynamicAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				if(currentMode==MODE_QUERY){
					dismissBbProgress();
				}else{
					stopRefresh();
				}
				// The footer is re-enabled or disabled after every answer, based on the new list
				// size.
				pullView.setCanPullFoot(canPullFoot());
			}
		});
	}
	
	/**
	 * The footer is allowed only when the list size is a whole, non-zero multiple of the page
	 * size: 15 or 30 passes, 14 or 0 fails.
	 */
	private boolean canPullFoot(){
		boolean ret = false;
		if(!CommonUtil.isEmpty(mDynamics)){
			DynamicListResponse.DynamicItem item = mDynamics.get(0);
			// When the first item has an empty id but a vod_id (the live type in DynamicAdapter),
			// sizes are tested against pageNum + 1 = 16 instead: 16 passes, 15 fails.
			if(CommonUtil.isEmpty(item.getId())&&!CommonUtil.isEmpty(item.getVod_id())){
				if(mDynamics.size()%(pageNum+1)==0&&mDynamics.size()!=0){ 
					ret = true;
				}
			}else{
				if(mDynamics.size()%pageNum==0&&mDynamics.size()!=0){
					ret = true;
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * The dialog is reused, but the tip and listener are rebuilt each time so the prompt names the
	 * current category and confirming deletes the item passed now. Only the trade category says
	 * "交易"; the other two say "展示".
	 */
	private void showDeleteDialog(final DynamicListResponse.DynamicItem item){
		if(mConfirmDialog==null){
			mConfirmDialog = new ConfirmDialog(this);
			mConfirmDialog.setTitle("温馨提示");
		}
		mConfirmDialog.setTip("确定要删除这条"+(currentData==DATA_JIAOYI?"交易":"展示")+"吗?");
		mConfirmDialog.setListener(new ConfirmDialog.Listener() {
			
			@Override
			public void onConfirm() {
				delete(item);
			}
		});
		mConfirmDialog.show();
	}
	
	/**
	 * The delete path follows the current category and the item's id. On success the item is
	 * removed from the local list, with no reload.
	 */
	private void delete(final DynamicListResponse.DynamicItem item) {
		String inter = "post/delete/"+item.getId()+"?";
		if(currentData == DATA_SHANGPING){
			inter = "post2/delete/"+item.getId()+"?";
		}else if(currentData == DATA_VIDEO){
			inter = "post3/delete/"+item.getId()+"?";
		}
		HttpUtils.getInstance().interfaceapi(inter).executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<ResponseResult>() {}.getType();
					Gson gson = new Gson();
					ResponseResult responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						showToastShort("删除成功");
						mDynamics.remove(item);
						mDynamicAdapter.notifyDataSetChangedHandler();
					} else {
						showToastShort("操作失败");
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}
		});
	}
	
	
	/**
	 * Chooses six view types from isGrid and the id/vod_id pair. An empty id with a vod_id is live
	 * (2 grid, 3 list), both present is replay (4 grid, 5 list), and anything else is a normal
	 * post (0 grid, 1 list), so even types are grid and odd types are list.
	 */
	private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem>{

		public DynamicAdapter(Context context,ArrayList<DynamicListResponse.DynamicItem> datas) {
			super(context, datas);
		}
		
		@Override
		public int getItemViewType(int position) {
			DynamicListResponse.DynamicItem item = getItem(position);
			if(isGrid){
				if(CommonUtil.isEmpty(item.getId())&&!CommonUtil.isEmpty(item.getVod_id())){
					return 2;//直播中的网格
				}else if(!CommonUtil.isEmpty(item.getVod_id())&&!CommonUtil.isEmpty(item.getId())){
					return 4;//回放的网格
				}else{
					return 0;//普通网格
				}
			}else{
				if(CommonUtil.isEmpty(item.getId())&&!CommonUtil.isEmpty(item.getVod_id())){
					return 3;//直播中的列表
				}else if(!CommonUtil.isEmpty(item.getVod_id())&&!CommonUtil.isEmpty(item.getId())){
					return 5;//回放的列表
				}else{
					return 1;//普通列表
				}
			}
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			View view=null;
			switch (viewType) {
			case 0://普通的网格
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_grid, parent, false);
				break;
			case 1://普通的列表
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_userdetail, parent, false);
				break;
			case 2://直播中的网格
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_grid, parent, false);
				break;
			case 3://直播中的列表
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_list, parent, false);
				break;
			case 4://回放的网格
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_grid, parent, false);
				break;
			case 5:// 回放的列表
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_list, parent, false);
				break;
			default:
				break;
			}
			return view;
		}

		@Override
		protected DynamicHolder createViewHolder(ViewGroup parent,
				View itemView, int viewType) {
			return new DynamicHolder(itemView);
		}

		/**
		 * Binds one post: sizes the cell, sets per-type flags for which sections to fill, loads
		 * images, and wires clicks by view type.
		 */
		@Override
		protected void afterBindViewHolder(DynamicHolder holder, int position) {
			
			final DynamicListResponse.DynamicItem item = getItem(position);
			final DynamicListResponse.User user = item.getUser();
			if(isGrid){
				// Grid cells are square at a third of the screen width: 1080 px wide gives 360 ×
				// 360.
				holder.itemView.getLayoutParams().width = CommonUtil.getDisplayMetrics(getContext()).widthPixels/3;
				holder.itemView.getLayoutParams().height = CommonUtil.getDisplayMetrics(getContext()).widthPixels/3;
			}else{
				holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			
			// Each type sets which sections get filled; sections a type does not show are left as
			// inflated.
			boolean showavatar=false;
			boolean showcomment=false;
			boolean showviewer=false;
			boolean showcontent=false;
			switch (getItemViewType(position)) {
			case 0://普通的网格
				showavatar=false;
				showcomment=true;
				showviewer=false;
				showcontent=false;
				break;
			case 1://普通的列表
				showavatar=true;
				showcomment=true;
				showviewer=false;
				showcontent=true;
				break;
			case 2://直播中的网格
				showavatar=false;
				showcomment=false;
				showviewer=true;
				showcontent=false;
				break;
			case 3://直播中的列表
				showavatar=false;
				showcomment=false;
				showviewer=true;
				showcontent=false;
				break;
			case 4://回放的网格
				showavatar=false;
				showcomment=true;
				showcontent=false;
				showviewer=true;
				break;
			case 5:// 回放的列表
				showavatar=true;
				showcomment=true;
				showcontent=true;
				showviewer=true;
				break;
			default:
				break;
			}
			
			
			if(showcontent){
				String content = item.getContent();
				if(CommonUtil.isEmpty(content)){
					holder.tv_content.setVisibility(View.GONE);
				}else{
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setText(content);
				}
			}
			
			if(showavatar){
				holder.tv_nick.setText(user.getNickname());
				if (user.getGender() == 1) {
					holder.iv_gender.setImageResource(R.drawable.gender_boy);
				} else {
					holder.iv_gender.setImageResource(R.drawable.gender_girl);
				}
				Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
				
				long time = item.getCreated_at()*1000L;
				holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
				
				// Here vip_util is compared in seconds by dividing the current milliseconds by
				// 1000, while showInfo instead scales the deadline up.
				long viptime = user.getVip_util();
				if(viptime>0){//判断vip截止时间
					long current = CommonUtil.getCurrentMS()/1000;
					if (current<viptime) {
						holder.iv_vip.setVisibility(View.VISIBLE);
					} else {
						holder.iv_vip.setVisibility(View.INVISIBLE);
					}
				}else{
					holder.iv_vip.setVisibility(View.INVISIBLE);
				}
				
				LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
				if(levelTable == null ){
					holder.levelRL.setVisibility(View.INVISIBLE);
				}else{
					holder.levelRL.setVisibility(View.VISIBLE);
					Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
					holder.tv_level.setText(levelTable.getLevel());
				}
			}
			
			if(showcomment){
				holder.tv_comment.setText(String.valueOf(item.getComment_num()));
				holder.tv_zan.setText(String.valueOf(item.getLike_num()));
				holder.zanLL.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zan(item);
					}
				});
				// Your own posts get a delete icon that opens the confirm dialog; other users'
				// posts get a more icon that opens the post report dialog.
				if(user.getId().equals(App.getApp().getUserInfo().getUserid())){
					holder.iv_more.setImageResource(R.drawable.delete);
					holder.iv_more.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDeleteDialog(item);
						}
					});
				}else{
					holder.iv_more.setImageResource(R.drawable.more_gray);
					holder.iv_more.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showMoreDialog(item.getId());
						}
					});
				}
			}
			
			if(showviewer){
				holder.tv_viewer.setText(item.getView_num());
			}
			
			switch (getItemViewType(position)) {
			case 0://普通的网格
				// Grid posts show only their first full image; a text post loads nothing, which
				// clears the cell.
				Utils.showImage(getContext(), holder.iv_photo, 150, 150, CommonUtil.isEmpty(item.getImgs()) ? null : NetConfig.getImageUrl(item.getImgs().get(0)));
				break;
			case 1://普通的列表
				// Thumbnails are shown, but a tap opens the full-size imgs list in
				// LargePhotoActivity at the tapped slot's index. If imgs is null, taps do nothing.
				final ArrayList<String> imgs = item.getImgs();
				View.OnClickListener onimageclick = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(imgs!=null){
							Intent intent = new Intent(getContext(), LargePhotoActivity.class);
							switch(v.getId()){
							case R.id.iv_img1:
								intent.putExtra("position", 0);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							case R.id.iv_img2:
								intent.putExtra("position", 1);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							case R.id.iv_img3:
								intent.putExtra("position", 2);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							case R.id.iv_img4:
								intent.putExtra("position", 3);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							case R.id.iv_img5:
								intent.putExtra("position", 4);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							case R.id.iv_img6:
								intent.putExtra("position", 5);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							case R.id.iv_img7:
								intent.putExtra("position", 6);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							case R.id.iv_img8:
								intent.putExtra("position", 7);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							case R.id.iv_img9:
								intent.putExtra("position", 8);
								intent.putExtra("list", imgs);
								getContext().startActivity(intent);
								break;
							default:
								break;
							}
						}
						
					}
				};
				// The number of thumbnails decides how many of the nine slots are filled. Each
				// slot is (screen width − 20dp) / 3 tall and opens the large photo view.
				int imgsize=0;
				ArrayList<String> thumbs = item.getImgs_thumb();
				if(!CommonUtil.isEmpty(thumbs)){
					imgsize = thumbs.size();
				}
				ImageView[] imageViews=new ImageView[]{holder.iv_img1,holder.iv_img2,holder.iv_img3,holder.iv_img4,holder.iv_img5,holder.iv_img6,
						holder.iv_img7,holder.iv_img8,holder.iv_img9};
				int i;
				for(i = 0;i<imgsize;i++){
					Utils.showImage(getContext(), imageViews[i], NetConfig.getImageUrl(thumbs.get(i)));
					imageViews[i].setVisibility(View.VISIBLE);
					imageViews[i].getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels -CommonUtil.dip2px(20, getContext()))/3;
					imageViews[i].setOnClickListener(onimageclick);
				}
				// Empty slots in the last partly filled row become INVISIBLE to keep its spacing,
				// and the rest become GONE. With 2 thumbnails, slot 2 is invisible and slots 3–8
				// are gone; with 3, slots 3–8 are all gone. Listeners are cleared so reused empty
				// slots open nothing.
				for(i = imgsize;i<9;i++){
					if((imgsize<3&&i<3)||(imgsize<6&&imgsize>3&&i<6)||(imgsize<9&&imgsize>6&&i<9)){
						imageViews[i].setVisibility(View.INVISIBLE);
					}else{
						imageViews[i].setVisibility(View.GONE);
					}
					imageViews[i].setOnClickListener(null);
				}
				break;
			case 2://直播中的网格
			case 3://直播中的列表
			case 4://回放的网格
			case 5:// 回放的列表
				// Live and replay items all show the owner's live banner instead of post photos.
				Utils.showImage(getContext(), holder.iv_photo, 310, 250,NetConfig.getImageUrl(user.getLive_banner()));
				break;
			default:
				break;
			}
			
			
			// Normal and replay items open the detail screen for the current category, passing the
			// whole item. Live items open WatchLiveActivity with the user's room number.
			switch (getItemViewType(position)) {
			case 0://普通的网格
			case 1://普通的列表
			case 4://回放的网格
			case 5:// 回放的列表
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A replay, like a live item below, is refused with a toast while a watch
						// or play live activity is in the app's activity stack; the check compares
						// simple class names.
						if(!CommonUtil.isEmpty(item.getVod_id())&&!CommonUtil.isEmpty(item.getId())){//回放
							for (Activity activity : App.getApp().getActivityStack()) {
								if(activity.getClass().getSimpleName().equals(WatchLiveActivity.class.getSimpleName())||activity.getClass().getSimpleName().equals(PlayLiveActivity.class.getSimpleName())){
									showToastShort("请先退出当前直播间");
									return;
								}
							}
						}
						Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
						if(currentData == DATA_SHANGPING){
							intent = new Intent(getContext(), GoodDetailActivity.class);
						}else if(currentData == DATA_VIDEO){
							intent = new Intent(getContext(), VideoDetailActivity.class);
						}
						intent.putExtra("dynamic", item);
						getContext().startActivity(intent);
					}
				});
				break;
			case 2://直播中的网格
			case 3://直播中的列表
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						for (Activity activity : App.getApp().getActivityStack()) {
							if(activity.getClass().getSimpleName().equals(WatchLiveActivity.class.getSimpleName())||activity.getClass().getSimpleName().equals(PlayLiveActivity.class.getSimpleName())){
								showToastShort("请先退出当前直播间");
								return;
							}
						}
						Intent intent = new Intent(getContext(), WatchLiveActivity.class);
						intent.putExtra("roomnumber",user.getHaoma());
						getContext().startActivity(intent);
					}
				});
				break;
			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * Cell adapter for a photo grid tied to one post. An empty URL gives an invisible cell that
	 * opens the post's detail screen; otherwise the cell opens the photo list at its position with
	 * the "boolean" extra set to true.
	 */
	private class PhotoAdapter extends BaseAdapter<PhotoHolder, String>{

		private DynamicListResponse.DynamicItem mDynamic;
		
		public PhotoAdapter(Context context,ArrayList<String> datas,DynamicListResponse.DynamicItem dynamic) {
			super(context, datas);
			this.mDynamic=dynamic;
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
		}

		@Override
		protected PhotoHolder createViewHolder(ViewGroup parent,
				View itemView, int viewType) {
			return new PhotoHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(PhotoHolder holder,final int position) {
			// Same height formula as the nine image slots in DynamicAdapter, so cells line up in
			// rows of three.
			holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels -CommonUtil.dip2px(20, getContext()))/3;
			if(CommonUtil.isEmpty(getItem(position))){
				holder.iv_photo.setVisibility(View.INVISIBLE);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
						if(currentData == DATA_SHANGPING){
							intent = new Intent(getContext(), GoodDetailActivity.class);
						}else if(currentData == DATA_VIDEO){
							intent = new Intent(getContext(), VideoDetailActivity.class);
						}
						intent.putExtra("dynamic", mDynamic);
						getContext().startActivity(intent);
					}
				});
			}else{
				Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
				holder.iv_photo.setVisibility(View.VISIBLE);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), LargePhotoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("list", getDatas());
						intent.putExtra("boolean", true);
						getContext().startActivity(intent);
					}
				});
			}
		}
	}
	
	/**
	 * The post report dialog is reused, and its listener is rebound on each show so a report
	 * targets the post that was tapped.
	 */
	private void showMoreDialog(final String dynamicid) {
		if(mReportDialog==null){
			mReportDialog = new ReportDialog(this);
		}
		mReportDialog.setListener(new ReportDialog.Listener() {
			@Override
			public void onReport(String id) {//举报
				report(dynamicid);
			}
		});
		mReportDialog.show();
	}

	/**
	 * The like path follows the current category. On success the local count goes up by one and
	 * the list redraws, with no reload; a failure shows the server's message.
	 */
	private void zan(final DynamicListResponse.DynamicItem dynamic) {
		String inter = "post/star/"+dynamic.getId()+"?";
		if(currentData == DATA_SHANGPING){
			inter = "post2/star/"+dynamic.getId()+"?";
		}else if(currentData == DATA_VIDEO){
			inter = "post3/star/"+dynamic.getId()+"?";
		}
		HttpUtils.getInstance().interfaceapi(inter).executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<ResponseResult>() {}.getType();
					Gson gson = new Gson();
					ResponseResult responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						int count = dynamic.getLike_num();
						count++;
						dynamic.setLike_num(count);
						mDynamicAdapter.notifyDataSetChangedHandler();
						showToastShort("点赞成功");
					}else{
						showToastShort(responseresult.getApi_msg());
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}
		});
	}

	/**
	 * Reports a post under the current category's path and shows the server's message on a
	 * non-success code.
	 */
	private void report(String dynamicid) {
		String inter = "report/post/"+dynamicid+"?";
		if(currentData == DATA_SHANGPING){
			inter = "report/post2/"+dynamicid+"?";
		}else if(currentData == DATA_VIDEO){
			inter = "report/post3/"+dynamicid+"?";
		}
		HttpUtils.getInstance().interfaceapi(inter).executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<ResponseResult>() {}.getType();
					Gson gson = new Gson();
					ResponseResult responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						showToastShort("举报成功");
					}else{
						showToastShort(responseresult.getApi_msg());
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}
		});
	}
	
	/**
	 * Reporting yourself is refused before any request is made.
	 */
	private void reportPerson(String userid){//举报此人
		if(userid.equals(App.getApp().getUserInfo().getUserid())){
			showToastShort("您不能举报自己");
		}else{
			HttpUtils.getInstance().interfaceapi("report/person/"+userid+"?").executeGet(new HttpUtils.HttpListener() {
				
				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onHttpSuccess(String string) {
					try {
						Type type = new TypeToken<ResponseResult>() {
						}.getType();
						Gson gson = new Gson();
						ResponseResult responseresult = gson.fromJson(string, type);
						if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
							showToastShort("举报成功");
						} else {
							showToastShort(responseresult.getApi_msg());
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
				}
			});
		}
	}
	
	/**
	 * Adds the user to the blacklist; blocking yourself is refused first.
	 */
	private void laHeiPerson(String userid){//拉黑此人
		if(userid.equals(App.getApp().getUserInfo().getUserid())){
			showToastShort("您不能拉黑自己");
		}else{
			HttpUtils.getInstance().interfaceapi("blacklist/add/"+userid+"?").executeGet(new HttpUtils.HttpListener() {
				
				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onHttpSuccess(String string) {
					try {
						Type type = new TypeToken<ResponseResult>() {
						}.getType();
						Gson gson = new Gson();
						ResponseResult responseresult = gson.fromJson(string, type);
						if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
							showToastShort("拉黑成功");
						} else {
							showToastShort(responseresult.getApi_msg());
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
				}
			});
		}
	}
	
	
	private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder{
		
		@Inject(R.id.iv_photo)
		private ImageView iv_photo; 
		
		public PhotoHolder(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * One holder type serves all six post layouts; the bind step reads each field only in the view
	 * types whose flags or switch cases use it.
	 */
	private class DynamicHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;// 用户头像

		@Inject(R.id.iv_photo)
		public ImageView iv_photo;
		
		@Inject(R.id.iv_img1)
		private ImageView iv_img1;
		@Inject(R.id.iv_img2)
		private ImageView iv_img2;
		@Inject(R.id.iv_img3)
		private ImageView iv_img3;
		@Inject(R.id.iv_img4)
		private ImageView iv_img4;
		@Inject(R.id.iv_img5)
		private ImageView iv_img5;
		@Inject(R.id.iv_img6)
		private ImageView iv_img6;
		@Inject(R.id.iv_img7)
		private ImageView iv_img7;
		@Inject(R.id.iv_img8)
		private ImageView iv_img8;
		@Inject(R.id.iv_img9)
		private ImageView iv_img9;

		@Inject(R.id.iv_gender)
		public ImageView iv_gender;

		@Inject(R.id.iv_level)
		public ImageView iv_level;

		@Inject(R.id.tv_nick)
		public TextView tv_nick;

		@Inject(R.id.tv_level)
		public TextView tv_level;

		@Inject(R.id.levelRL)
		public RelativeLayout levelRL;

		@Inject(R.id.iv_cover)
		public ImageView iv_cover;

		@Inject(R.id.tv_content)
		public TextView tv_content;// 内容

		@Inject(R.id.tv_time)
		public TextView tv_time;

		@Inject(R.id.iv_more)
		public ImageView iv_more;
		
		@Inject(R.id.tv_comment)
		public TextView tv_comment;
		@Inject(R.id.tv_zan)
		public TextView tv_zan;
		@Inject(R.id.zanLL)
		public LinearLayout zanLL;
		@Inject(R.id.iv_vip)
		public ImageView iv_vip;
		@Inject(R.id.tv_viewer)
		public TextView tv_viewer;
		@Inject(R.id.rv_photos)
		public RecyclerView rv_photos;
		
		public DynamicHolder(View itemView) {
			super(itemView);
		}
	}
	
	
	/**
	 * Shows only each contributor's avatar, looked up from the consumer's id and avatar update
	 * time.
	 */
	private class ContributionAdapter extends BaseAdapter<ContributionHolder,ContributionResponse.ContributionItem>{

		public ContributionAdapter(Context context,ArrayList<ContributionResponse.ContributionItem> datas) {
			super(context, datas);
		}
		
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
		}

		@Override
		protected ContributionHolder createViewHolder(ViewGroup parent, View itemView,
				int viewType) {
			return new ContributionHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(ContributionHolder holder, int position) {
			ContributionResponse.User user = getItem(position).getConsumer();
			Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
			
		}
		
	}
	
	private class ContributionHolder extends android.support.v7.widget.RecyclerView.ViewHolder{
		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;
		
		public ContributionHolder(View itemView) {
			super(itemView);
		}
		
	}
	
	
	
	
	/**
	 * Runs on the main thread. TAG_REFRESH copies like and comment counts onto every loaded post
	 * with the same id, and TAG_ADD hands a refresh to the pull layout through autoHead.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifyDynamic(NotifyGoodEntity notifyEntity) {
		DynamicListResponse.DynamicItem targetDynamicItem = notifyEntity.getDynamicItem();
		switch (notifyEntity.getTag()) {
		case NotifyGoodEntity.TAG_REFRESH://同步点赞、评论数
			for (DynamicListResponse.DynamicItem item : mDynamics) {
				if (item.getId().equals(targetDynamicItem.getId())) {
					item.setLike_num(targetDynamicItem.getLike_num());
					item.setComment_num(targetDynamicItem.getComment_num());
				}
			}
			mDynamicAdapter.notifyDataSetChanged();
			break;
		case NotifyGoodEntity.TAG_ADD://刷新列表
			pullView.autoHead();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Same handling for NotifyDynamicEntity; EventBus tells the two onNotifyDynamic methods apart
	 * by their parameter type.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifyDynamic(NotifyDynamicEntity notifyEntity) {
		DynamicListResponse.DynamicItem targetDynamicItem = notifyEntity.getDynamicItem();
		switch (notifyEntity.getTag()) {
		case NotifyDynamicEntity.TAG_REFRESH://同步点赞、评论数
			for (DynamicListResponse.DynamicItem item : mDynamics) {
				if (item.getId().equals(targetDynamicItem.getId())) {
					item.setLike_num(targetDynamicItem.getLike_num());
					item.setComment_num(targetDynamicItem.getComment_num());
				}
			}
			mDynamicAdapter.notifyDataSetChanged();
			break;
		case NotifyDynamicEntity.TAG_ADD://刷新列表
			pullView.autoHead();
			break;
		default:
			break;
		}
	}
	
}
