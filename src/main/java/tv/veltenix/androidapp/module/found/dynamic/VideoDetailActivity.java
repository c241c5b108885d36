/*
 * Shows one posted item with its author header, images or a video entry, a like counter with up to
 * three liker avatars, and a paged comment list. The item arrives either as a serialized object or
 * as an id; with only an id it is fetched first and then rendered through the same display method.
 * Rendering starts three independent GET requests for comments, like state and likers, and their
 * replies update shared fields such as mComments, isLike and the item's counters. Follow-up UI
 * work is posted to mHandler as numbered messages. Like and comment changes are posted on EventBus
 * with the updated item.
 */
package tv.veltenix.androidapp.module.found.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.banner.ConvenientBanner;
import library.mlibrary.view.imageview.costumshape.XfermodeImageView;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.AutoMeasureLinearLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.base.adapter.BaseBannerAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.event.NotifyGoodEntity;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.pojo.IntResponse;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.dynamic.CommentListResponse;
import tv.veltenix.androidapp.pojo.dynamic.DynamicListResponse;
import tv.veltenix.androidapp.pojo.dynamic.LikeListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.LargePhotoActivity;
import tv.veltenix.androidapp.view.activity.VideoPlayActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;
import tv.veltenix.androidapp.view.dialog.ShareOptionDialog;

/**
 * 视频动态详情页
 */
public class VideoDetailActivity extends BaseActivity {

	/**
	 * Modes for getComments replies: MODE_QUERY is the initial load under the blocking progress,
	 * MODE_REFRESH replaces the list after a head pull, and MODE_LOADMORE appends after a foot
	 * pull.
	 */
	private static final int MODE_REFRESH = 0;
	private static final int MODE_LOADMORE = 1;
	private static final int MODE_QUERY = 2;

	/**
	 * Item being shown; set from the intent or from the detail reply, then changed locally when
	 * like or comment counts change.
	 */
	private DynamicListResponse.DynamicItem mDynamic;
	private String mDynamicId;
	private ArrayList<LikeListResponse.LikeItem> mLikers;
	private ArrayList<CommentListResponse.CommentItem> mComments;
	private LikerAdapter mLikerAdapter;
	private CommentAdapter mCommentAdapter;
	/**
	 * Drag state for the floating ijkRL panel: the touch-down point and the limits are refreshed
	 * on every press, while the translation accumulates across drags.
	 */
	private float downX = 0;
	private float downY = 0;
	private int transX = 0;
	private int transY = 0;
	private float maxTransX = 0;
	private float maxTransY = 0;
	/**
	 * Both dialogs are built on first use and then reused.
	 */
	private ConfirmDialog mDeleteCommentDialog;
	private ShareOptionDialog mShareDialog;

	@Inject(R.id.iv_back)
	private ImageView iv_back;

	@Inject(R.id.iv_share)
	private ImageView iv_share;

	@Inject(R.id.pullView)
	private PullLayout pullView;

	@Inject(R.id.scrollview)
	private NestedScrollView scrollview;

	@Inject(R.id.iv_avatar)
	private XfermodeImageView iv_avatar;

	@Inject(R.id.iv_gender)
	private ImageView iv_gender;

	@Inject(R.id.iv_vip)
	private ImageView iv_vip;

	@Inject(R.id.levelRL)
	private RelativeLayout levelRL;

	@Inject(R.id.iv_level)
	private ImageView iv_level;

	@Inject(R.id.tv_level)
	private TextView tv_level;

	@Inject(R.id.tv_nick)
	private TextView tv_nick;

	@Inject(R.id.tv_time)
	private TextView tv_time;

	@Inject(R.id.tv_content)
	private TextView tv_content;

	@Inject(R.id.rv_liker)
	private RecyclerView rv_liker;

	@Inject(R.id.tv_likenum)
	private TextView tv_likenum;

	@Inject(R.id.iv_like)
	private ImageView iv_like;

	@Inject(R.id.cb_pic)
	private ConvenientBanner cb_pic;

	@Inject(R.id.videoRL)
	private RelativeLayout videoRL;

	@Inject(R.id.rv_comments)
	private RecyclerView rv_comments;

	@Inject(R.id.iv_myavatar)
	private XfermodeImageView iv_myavatar;
	@Inject(R.id.et_comment)
	private TextView et_comment;
	@Inject(R.id.tv_publish)
	private TextView tv_publish;
	@Inject(R.id.ijkRL)
	private RelativeLayout ijkRL;
	@Inject(R.id.iv_closeijk)
	private ImageView iv_closeijk;
	@Inject(R.id.detailLL)
	private LinearLayout detailLL;
	@Inject(R.id.tv_viewer)
	private TextView tv_viewer;
	@Inject(R.id.iv_photo)
	private ImageView iv_photo;

	/**
	 * Zero-based page index and page size sent to the comment list call; load-more derives the
	 * index from how many comments are already held.
	 */
	private int pageNo = 0;
	private int pageNum = 15;
	/**
	 * Starts as MODE_QUERY so the first comment reply dismisses the progress shown in
	 * showDynamicInfo instead of finishing a pull.
	 */
	private int currentMode = MODE_QUERY;
	/**
	 * Whether the current user has marked this item, as last reported by the isstar call or
	 * changed by a successful star or unstar request; it picks which request the like button
	 * sends.
	 */
	private boolean isLike = false;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_videodetail);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		iv_like.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		detailLL.setOnClickListener(this);
		videoRL.setOnClickListener(this);
		iv_closeijk.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		// Head and foot pulls both set pageNo and currentMode before calling getComments, because
		// its reply reads both.
		pullView.setPullListener(new PullLayout.PullListener() {

			@Override
			public void onHeading(PullLayout pullToRefreshLayout) {
				// A head pull restarts paging at page 0 and also reloads the like state and the
				// liker row, not just the comments.
				pageNo = 0;
				currentMode = MODE_REFRESH;
				getComments();
				checkZan();
				getLikeList();
			}

			@Override
			public void onFooting(PullLayout pullToRefreshLayout) {
				// Next page index from the count already held, e.g. 30 comments / 15 gives page 2;
				// getComments turns the foot pull off unless the count is a non-zero multiple of
				// pageNum.
				pageNo = mComments.size() / pageNum;
				currentMode = MODE_LOADMORE;
				getComments();
			}
		});
		// Drags the floating panel by adding finger movement to its translation, clamped so it
		// moves only up and left from its laid-out spot, as far as the parent's top-left corner.
		// Returning true keeps the gesture so later moves arrive here.
		ijkRL.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						downY = event.getY();
						// The bounds reach the parent's top-left corner from the laid-out position.
						maxTransX = -v.getLeft();
						maxTransY = -v.getTop();
						break;
					case MotionEvent.ACTION_MOVE:
						float movex = event.getX() - downX;
						float movey = event.getY() - downY;
						// Example: with the panel laid out at left 300, maxTransX is -300, so a
						// drag totalling -350 is held at -300 and any positive total is held at 0.
						transY += movey;
						transX += movex;
						if (transY < maxTransY) {
							transY = (int) maxTransY;
						} else if (transY > 0) {
							transY = 0;
						}
						ijkRL.setTranslationY(transY);
						if (transX < maxTransX) {
							transX = (int) maxTransX;
						} else if (transX > 0) {
							transX = 0;
						}
						ijkRL.setTranslationX(transX);
						break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_share:
				showShareDialog();
				break;
			case R.id.videoRL:
				Intent intent = new Intent(VideoDetailActivity.this, VideoPlayActivity.class);
				// The player receives the item's vod_id under the "videopath" key.
				intent.putExtra("videopath", mDynamic.getVod_id());
				startActivity(intent);
				break;
			case R.id.detailLL:
				toUserDetailActivity();
				break;
			case R.id.iv_like:
				// Sends the unstar request when the item is already marked, otherwise the star
				// request; isLike changes only after a successful reply.
				if (isLike) {
					cancelZan();
				} else {
					zan();
				}
				break;
			case R.id.tv_publish:
				addComment();
				break;
			case R.id.iv_closeijk:
				ijkRL.setVisibility(View.GONE);
				break;
		}
	}

	private void toUserDetailActivity() {
		Intent intent = new Intent(this, UserInfoDetailActivity.class);
		// The user detail screen receives the author's id under the "userinfo" key.
		intent.putExtra("userinfo", mDynamic.getUser().getId());
		startActivity(intent);
	}

	@Override
	protected void onGetIntent(Intent intent) {
		// Both reads use the "dynamic" key, so a caller passes either a serialized item or an id
		// string; the read that does not match the extra's type leaves its field null, and a
		// failed cast is swallowed.
		try {
			mDynamic = (DynamicListResponse.DynamicItem) intent.getSerializableExtra("dynamic");
		} catch (Exception e) {
		}
		try {
			mDynamicId = intent.getStringExtra("dynamic");
		} catch (Exception e) {
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// The lists are created before showDynamicInfo because it can start requests whose replies
		// fill mLikers and mComments.
		pullView.setNeedAutoFooter(false);
		pullView.setDelayDist(100);
		initLikerList();
		initCommentList();
		showDynamicInfo();
		ijkRL.setVisibility(View.GONE);
	}

	@Override
	protected void beforeFinish() {
		super.beforeFinish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Vertical comment list with shape_div dividers, backed by mComments, so changes to that list
	 * plus the adapter's notify call redraw the rows.
	 */
	private void initCommentList() {
		mComments = new ArrayList<>();
		mCommentAdapter = new CommentAdapter(this, mComments);
		rv_comments.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
		rv_comments.setAdapter(mCommentAdapter);
		rv_comments.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
	}

	/**
	 * Fetches one page of comments using pageNo and pageNum; on every reply, success or error, it
	 * stops the indicator that matches currentMode and decides again whether a foot pull is
	 * allowed.
	 */
	private void getComments() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));
		HttpUtils.getInstance().interfaceapi("comment3/list/post/" + mDynamic.getId() + "?").params(params).executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				// The foot pull stays on only when the held count is a non-zero multiple of
				// pageNum: 30 enables it, while 22 or 0 disables it, since a short or empty page
				// means no further comments.
				if (mComments.size() % pageNum == 0 && mComments.size() != 0) {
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
					Type type = new TypeToken<CommentListResponse>() {
					}.getType();
					CommentListResponse responseResult = gson.fromJson(string, type);
					if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						ArrayList<CommentListResponse.CommentItem> comments = responseResult.getData();
						// Query and refresh replace the list; only load-more appends the new page
						// after the comments already held.
						if (currentMode != MODE_LOADMORE) {
							mComments.clear();
						}
						if (!CommonUtil.isEmpty(comments)) {
							mComments.addAll(comments);
						}
						mCommentAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Runs even when parsing failed, so a bad reply still clears the progress or the
				// pull indicator.
				if (currentMode == MODE_QUERY) {
					dismissBbProgress();
				} else {
					stopRefreshOrLoad();
				}
				if (mComments.size() % pageNum == 0 && mComments.size() != 0) {
					pullView.setCanPullFoot(true);
				} else {
					pullView.setCanPullFoot(false);
				}
			}
		});
	}

	private void stopRefreshOrLoad() {
		// Message 2 makes the handler finish the head or foot pull according to currentMode.
		mHandler.sendEmptyMessage(2);
	}

	private void showShareDialog() {
		if (mShareDialog == null) {
			mShareDialog = new ShareOptionDialog(this);
			// Uses the first thumbnail, if the item carries one. Content and target are taken when
			// the dialog is first built and not refreshed later.
			if (!CommonUtil.isEmpty(mDynamic.getImgs_thumb())) {
				UMImage image = new UMImage(this, NetConfig.getImageUrl(mDynamic.getImgs_thumb().get(0)));
				mShareDialog.setImage(image);
			}
			mShareDialog.setText(mDynamic.getContent());
			mShareDialog.setTitle("宠物社区视频欣赏");
			// The share target combines the configured host with the item id.
			mShareDialog.setTarget(NetConfig.HOST + "iumobile/h5/photo3.php?id=" + mDynamic.getId());
		}
		mShareDialog.show();
	}

	private void initLikerList() {
		mLikers = new ArrayList<>();
		mLikerAdapter = new LikerAdapter(this, mLikers);
		// Horizontal row of liker avatars, filled by getLikeList with at most three entries.
		rv_liker.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
		rv_liker.setAdapter(mLikerAdapter);
	}

	/**
	 * Chooses among three paths: close when neither an item nor an id came in, fetch the item when
	 * only an id came in, otherwise render it. After queryDetail succeeds, message 4 calls back
	 * here with mDynamic set, so the render branch runs then.
	 */
	private void showDynamicInfo() {
		if (mDynamic == null && mDynamicId == null) {
			finish();
		} else if (mDynamic == null && !CommonUtil.isEmpty(mDynamicId)) {
			queryDetail();
		} else {
			// An item counts as video only when both vod_id and id are non-empty; otherwise it is
			// shown as text plus an image banner.
			boolean video = false;
			if (!CommonUtil.isEmpty(mDynamic.getVod_id()) && !CommonUtil.isEmpty(mDynamic.getId())) {
				video = true;
			}
			// Three independent requests start here; the comment reply dismisses this progress
			// because currentMode is still MODE_QUERY.
			showBbProgress();
			getComments();
			checkZan();
			getLikeList();
			DynamicListResponse.User user = mDynamic.getUser();
			tv_nick.setText(user.getNickname());
			if (user.getGender() == 1) {
				iv_gender.setImageResource(R.drawable.gender_boy);
			} else {
				iv_gender.setImageResource(R.drawable.gender_girl);
			}
			// The author avatar is built from the author's id and avatar update time; the second
			// avatar is the signed-in user's, shown by the comment box.
			Utils.showImage(this, iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
			Utils.showImage(this, iv_myavatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
			// created_at is in seconds, so multiplying by 1000 gives the milliseconds the
			// formatter takes.
			long time = mDynamic.getCreated_at() * 1000L;
			tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
			// vip_util is compared with the current time in seconds; the badge shows only while
			// the value is positive and still ahead, e.g. 1000 against a current 900 shows it,
			// against 1100 hides it.
			long viptime = user.getVip_util();
			if (viptime > 0) {
				long current = CommonUtil.getCurrentMS() / 1000;
				if (current < viptime) {
					iv_vip.setVisibility(View.VISIBLE);
				} else {
					iv_vip.setVisibility(View.INVISIBLE);
				}
			} else {
				iv_vip.setVisibility(View.INVISIBLE);
			}
			// The level badge comes from a local table keyed by rank id; with no match the whole
			// badge block is hidden.
			LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
			if (levelTable == null) {
				levelRL.setVisibility(View.INVISIBLE);
			} else {
				Utils.showImage(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
				tv_level.setText(levelTable.getLevel());
			}
			String content = mDynamic.getContent();
			if (video) {
				tv_content.setVisibility(View.GONE);
				cb_pic.setVisibility(View.GONE);
				videoRL.setVisibility(View.VISIBLE);
				// The video entry shows the author's live_banner image with the view count beside
				// it, and its height is set to the screen width.
				Utils.showImage(this, iv_photo, 310, 250, NetConfig.getImageUrl(mDynamic.getUser().getLive_banner()));
				tv_viewer.setText(mDynamic.getView_num());
				videoRL.getLayoutParams().height = CommonUtil.getDisplayMetrics(this).widthPixels;
			} else {
				tv_content.setVisibility(View.VISIBLE);
				cb_pic.setVisibility(View.VISIBLE);
				videoRL.setVisibility(View.GONE);
				if (CommonUtil.isEmpty(content)) {
					tv_content.setVisibility(View.GONE);
				} else {
					tv_content.setVisibility(View.VISIBLE);
					tv_content.setText(content);
				}
				// The banner height equals the screen width; a single image turns off the page
				// dots and looping, while two or more get dots sized to the image count and loop.
				cb_pic.getLayoutParams().height = CommonUtil.getDisplayMetrics(this).widthPixels;
				cb_pic.setAdapter(new BannerAdapter(this, mDynamic.getImgs()));
				if (mDynamic.getImgs().size() == 1) {
					cb_pic.setPageIndicatorVisible(false);
					cb_pic.setCanLoop(false);
				} else {
					cb_pic.setPageIndicatorVisible(true);
					cb_pic.setPageIndicator(new int[]{ R.drawable.shape_indicator_no, R.drawable.shape_indicator_on }, mDynamic.getImgs().size());
					cb_pic.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
					cb_pic.setPageIndicatorBacground(R.drawable.shape_bg_largepic_indicator);
					cb_pic.setCanLoop(true);
				}
			}
		}
	}

	/**
	 * Fetches the item by id under the progress; a network failure shows a toast and closes the
	 * page.
	 */
	private void queryDetail() {
		showBbProgress();
		HttpUtils.getInstance().interfaceapi("post3/detail/" + mDynamicId + "?").executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				dismissBbProgress();
				showToastShort("网络异常");
				finish();
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					// The detail response is parsed straight into the item, which carries api_code
					// itself. If parsing throws or the code is not "200", nothing is rendered and the
					// page closes.
					mDynamic = gson.fromJson(string, DynamicListResponse.DynamicItem.class);
					if (mDynamic.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						// Message 4 hands rendering back to showDynamicInfo through the handler.
						mHandler.sendEmptyMessage(4);
					} else {
						showToastShort(mDynamic.getApi_msg());
						finish();
					}
				} catch (Exception e) {
					LogDebug.e(e);
					finish();
				}
				dismissBbProgress();
			}
		});
	}

	/**
	 * Asks whether the current user has marked the item; data 1 sets isLike, any other value
	 * clears it, and a failed parse keeps the old flag. The like icon and count are redrawn after
	 * any reply.
	 */
	private void checkZan() {
		HttpUtils.getInstance().interfaceapi("post3/isstar/" + mDynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<IntResponse>() {
					}.getType();
					Gson gson = new Gson();
					IntResponse responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						if (responseresult.getData() == 1) {
							isLike = true;
						} else {
							isLike = false;
						}
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				notifyLikeStatusHandler();
			}
		});
	}

	/**
	 * Loads the first page of likers with size 3; a success also replaces the item's like count
	 * with the server total and redraws the like view.
	 */
	private void getLikeList() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", "0");
		params.add("num", "3");
		HttpUtils.getInstance().interfaceapi("post3/likelist/" + mDynamic.getId() + "?").params(params).executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<LikeListResponse>() {
					}.getType();
					Gson gson = new Gson();
					LikeListResponse responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						mDynamic.setLike_num(Integer.valueOf(responseresult.getNumber()));
						notifyLikeStatusHandler();
						mLikers.clear();
						ArrayList<LikeListResponse.LikeItem> likers = responseresult.getLikepeople();
						if (!CommonUtil.isEmpty(likers)) {
							// Keeps at most three likers even if the reply carries more, e.g. five
							// returned gives three avatars.
							int size = likers.size();
							if (size >= 3) {
								size = 3;
							}
							for (int i = 0; i < size; i++) {
								mLikers.add(likers.get(i));
							}
						}
						mLikerAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				notifyLikeStatusHandler();
			}
		});
	}

	/**
	 * Sends the star request; on success the local like count rises by one, isLike is set, the
	 * updated item is posted on EventBus with TAG_REFRESH, and the liker row is reloaded through
	 * message 1.
	 */
	private void zan() {
		HttpUtils.getInstance().interfaceapi("post3/star/" + mDynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<ResponseResult>() {
					}.getType();
					Gson gson = new Gson();
					ResponseResult responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						int count = mDynamic.getLike_num();
						mDynamic.setLike_num(++count);
						showToastShort("点赞成功");
						notifyLikeStatusHandler();
						isLike = true;
						NotifyGoodEntity notifyEntity = new NotifyGoodEntity();
						notifyEntity.setDynamicItem(mDynamic);
						notifyEntity.setTag(NotifyGoodEntity.TAG_REFRESH);
						EventBus.getDefault().post(notifyEntity);
						getLikeListHandler();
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
	 * Mirrors zan for the unstar request: on success the local count falls by one and isLike is
	 * cleared.
	 */
	private void cancelZan() {
		HttpUtils.getInstance().interfaceapi("post3/unstar/" + mDynamic.getId() + "?").executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<ResponseResult>() {
					}.getType();
					Gson gson = new Gson();
					ResponseResult responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						int count = mDynamic.getLike_num();
						mDynamic.setLike_num(--count);
						showToastShort("取消点赞");
						notifyLikeStatusHandler();
						isLike = false;
						NotifyGoodEntity notifyEntity = new NotifyGoodEntity();
						notifyEntity.setDynamicItem(mDynamic);
						notifyEntity.setTag(NotifyGoodEntity.TAG_REFRESH);
						EventBus.getDefault().post(notifyEntity);
						// The liker row is reloaded only if the signed-in user is among the
						// avatars shown, once per matching entry; otherwise the row is left as it
						// is.
						for (LikeListResponse.LikeItem likeItem : mLikers) {
							if (App.getApp().getUserInfo().getUserid().equals(likeItem.getUser().getId())) {
								getLikeListHandler();
							}
						}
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
	 * Message 1 reloads the liker row; message 0 redraws the like icon and count.
	 */
	private void getLikeListHandler() {
		mHandler.sendEmptyMessage(1);
	}

	private void notifyLikeStatusHandler() {
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Draws the icon from isLike and the number from the item's like_num, so both must be set by
	 * the time message 0 is handled.
	 */
	private void notifyLikeStatus() {
		if (isLike) {
			iv_like.setImageResource(R.drawable.like_on);
		} else {
			iv_like.setImageResource(R.drawable.like_no);
		}
		tv_likenum.setText(String.valueOf(mDynamic.getLike_num()));
	}

	/**
	 * The dialog is built once, but its confirm listener is replaced on each call so it deletes
	 * the comment from the latest long-press.
	 */
	private void showDeleteCommentDialog(final CommentListResponse.CommentItem commentItem) {
		if (mDeleteCommentDialog == null) {
			mDeleteCommentDialog = new ConfirmDialog(this);
			mDeleteCommentDialog.setTitle("删除评论");
			mDeleteCommentDialog.setTip("确定删除评论吗？");
			mDeleteCommentDialog.setConfirm("确定");
		}
		mDeleteCommentDialog.setListener(new ConfirmDialog.Listener() {

			@Override
			public void onConfirm() {
				deleteComment(commentItem);
			}
		});
		mDeleteCommentDialog.show();
	}

	/**
	 * Deletes one comment by id; on success it drops the comment from the list, lowers the item's
	 * comment count by one and posts the item on EventBus.
	 */
	private void deleteComment(final CommentListResponse.CommentItem commentItem) {
		HttpUtils.getInstance().interfaceapi("comment3/delete/" + commentItem.getId() + "?").executeGet(new HttpUtils.HttpListener() {

			@Override
			public void onException(Throwable e) {
				showToastShort("操作失败");
			}

			@Override
			public void onHttpSuccess(String string) {
				try {
					Type type = new TypeToken<ResponseResult>() {
					}.getType();
					Gson gson = new Gson();
					ResponseResult responseresult = gson.fromJson(string, type);
					if (responseresult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						showToastShort("删除成功");
						mComments.remove(commentItem);
						mCommentAdapter.notifyDataSetChangedHandler();
						// The later comments move up a place on the server, so paging restarts
						// from the first page, as after an add.
						pageNo = 0;
						currentMode = MODE_REFRESH;
						getComments();

						NotifyGoodEntity entity = new NotifyGoodEntity();
						entity.setTag(NotifyGoodEntity.TAG_REFRESH);
						mDynamic.setComment_num(mDynamic.getComment_num() - 1);
						entity.setDynamicItem(mDynamic);
						EventBus.getDefault().post(entity);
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
	 * Sends the text from et_comment as a new comment. The add reply carries a comment list that
	 * replaces the held comments as page 0; the page then scrolls to the top and the comment count
	 * rises by one.
	 */
	private void addComment() {
		String comment = et_comment.getText().toString();
		if (CommonUtil.isEmpty(comment)) {
			showToastShort("请输入评论内容");
		} else {
			HttpUtils.RequestParam params = new HttpUtils.RequestParam();
			params.add("content", comment);
			HttpUtils.getInstance().interfaceapi("comment3/add/post/" + mDynamic.getId() + "?").params(params).executeGet(new HttpUtils.HttpListener() {

				@Override
				public void onException(Throwable e) {
					showToastShort("操作失败");
				}

				@Override
				public void onHttpSuccess(String string) {
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<CommentListResponse>() {
						}.getType();
						CommentListResponse responseResult = gson.fromJson(string, type);
						if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
							pageNo = 0;
							ArrayList<CommentListResponse.CommentItem> comments = responseResult.getData();
							mComments.clear();
							if (!CommonUtil.isEmpty(comments)) {
								mComments.addAll(comments);
							}
							mCommentAdapter.notifyDataSetChangedHandler();
							scrollToFirstHandler();
							NotifyGoodEntity entity = new NotifyGoodEntity();
							entity.setTag(NotifyGoodEntity.TAG_REFRESH);
							mDynamic.setComment_num(mDynamic.getComment_num() + 1);
							entity.setDynamicItem(mDynamic);
							EventBus.getDefault().post(entity);
						} else {
							showToastShort("操作失败");
						}
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
					}
				}
			});
			// The box is cleared as soon as the request is sent, before any reply arrives.
			et_comment.setText("");
			et_comment.requestFocus();
		}
	}

	private void scrollToFirstHandler() {
		mHandler.sendEmptyMessage(3);
	}

	private void scrollToFirst() {
		scrollview.fullScroll(NestedScrollView.FOCUS_UP);
	}

	private class CommentHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;

		@Inject(R.id.iv_gender)
		public ImageView iv_gender;

		@Inject(R.id.iv_vip)
		public ImageView iv_vip;

		@Inject(R.id.levelRL)
		public RelativeLayout levelRL;

		@Inject(R.id.iv_level)
		public ImageView iv_level;

		@Inject(R.id.tv_level)
		public TextView tv_level;

		@Inject(R.id.tv_nick)
		public TextView tv_nick;

		@Inject(R.id.tv_time)
		public TextView tv_time;

		@Inject(R.id.tv_comment)
		public TextView tv_comment;

		public CommentHolder(View itemView) {
			super(itemView);
		}
	}

	private class CommentAdapter extends BaseAdapter<CommentHolder, CommentListResponse.CommentItem> {

		public CommentAdapter(Context context, ArrayList<CommentListResponse.CommentItem> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_comment, parent, false);
		}

		@Override
		protected CommentHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new CommentHolder(itemView);
		}

		/**
		 * Binds the author name, gender icon, avatar, time, VIP badge, level and text, with the
		 * same VIP and level rules as the header.
		 */
		@Override
		protected void afterBindViewHolder(CommentHolder holder, final int position) {
			final CommentListResponse.CommentItem item = getItem(position);
			final CommentListResponse.User user = item.getUser();
			holder.tv_nick.setText(user.getNickname());
			if (user.getGender() == 1) {
				holder.iv_gender.setImageResource(R.drawable.gender_boy);
			} else {
				holder.iv_gender.setImageResource(R.drawable.gender_girl);
			}
			Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
			long time = item.getCreated_at() * 1000L;
			holder.tv_time.setText(CommonUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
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
			if (levelTable == null) {
				holder.levelRL.setVisibility(View.INVISIBLE);
			} else {
				// Set visible explicitly because rows are reused and an earlier binding may have
				// hidden the block.
				holder.levelRL.setVisibility(View.VISIBLE);
				Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
				holder.tv_level.setText(levelTable.getLevel());
			}
			// String.valueOf turns a null content into the text "null" instead of failing.
			holder.tv_comment.setText(String.valueOf(item.getContent()));
			// A long-press opens the delete dialog only for comments whose author id equals the
			// signed-in user's id; returning false leaves the event unconsumed.
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (App.getApp().getUserInfo().getUserid().equals(user.getId())) {
						showDeleteCommentDialog(item);
					}
					return false;
				}
			});
		}
	}

	private class LikeHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

		@Inject(R.id.iv_avatar)
		public XfermodeImageView iv_avatar;

		public LikeHolder(View itemView) {
			super(itemView);
		}
	}

	private class LikerAdapter extends BaseAdapter<LikeHolder, LikeListResponse.LikeItem> {

		public LikerAdapter(Context context, ArrayList<LikeListResponse.LikeItem> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_liker, parent, false);
		}

		@Override
		protected LikeHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new LikeHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(LikeHolder holder, final int position) {
			// Each liker cell shows just that liker's avatar.
			LikeListResponse.User user = getItem(position).getUser();
			Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
		}
	}

	private class PhotoHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

		@Inject(R.id.iv_photo)
		private ImageView iv_photo;

		public PhotoHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Adapter over image path strings; each cell loads its image and opens the large photo viewer
	 * when tapped.
	 */
	private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {

		public PhotoAdapter(Context context, ArrayList<String> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
		}

		@Override
		protected PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new PhotoHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(PhotoHolder holder, final int position) {
			// Cell height is a third of the screen width less 20dp, e.g. 1080 px width and 60 px
			// for 20dp gives (1080 - 60) / 3 = 340.
			holder.itemView.getLayoutParams().height = (CommonUtil.getDisplayMetrics(getContext()).widthPixels - CommonUtil.dip2px(20, getContext())) / 3;
			Utils.showImage(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), LargePhotoActivity.class);
					// The viewer receives this position, the whole path list and the extra
					// "boolean" set to true.
					intent.putExtra("position", position);
					intent.putExtra("list", getDatas());
					intent.putExtra("boolean", true);
					getContext().startActivity(intent);
				}
			});
		}
	}

	private class BannerHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

		@Inject(R.id.iv_photo)
		private ImageView iv_photo;

		public BannerHolder(View itemView) {
			super(itemView);
		}
	}

	private class BannerAdapter extends BaseBannerAdapter<BannerHolder, String> {

		public BannerAdapter(Context context, ArrayList<String> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamicdetail_photo, parent, false);
		}

		@Override
		public BannerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new BannerHolder(itemView);
		}

		/**
		 * Overrides onBindViewHolder itself; each page loads its image and a tap opens the large
		 * photo viewer at that index with the whole list.
		 */
		@Override
		public void onBindViewHolder(BannerHolder holder, final int position) {
			Utils.showImage(getContext(), holder.iv_photo, NetConfig.getImageUrl(getItem(position)));
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {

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

	/**
	 * Runs queued UI steps on the thread that created the activity: 0 redraws like state, 1
	 * reloads likers, 2 ends the pull, 3 scrolls to the top, 4 renders the item.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					notifyLikeStatus();
					break;
				case 1:
					getLikeList();
					break;
				case 2:
					// Any mode other than MODE_REFRESH finishes the footer; only the pull paths of
					// getComments send this message.
					if (currentMode == MODE_REFRESH) {
						pullView.headFinish();
					} else {
						pullView.footFinish();
					}
					break;
				case 3:
					scrollToFirst();
					break;
				case 4:
					showDynamicInfo();
					break;
			}
		}
	};
}
