/*
 * Shows a row of anchor tags, a horizontal advert strip and a two-column grid of live rooms
 * grouped under headers, all for the selected tag. Loading is one chain of requests: getTags
 * selects the first tag, then getAdvList, getExtraList and getLiveList run one after another, each
 * starting the next from its callback. checkAllget merges the top-anchor list and the regular list
 * into the adapter's list only once all three flags are set. A tag click or a pull on the head
 * restarts the chain from getAdvList, while a pull on the foot reruns only getLiveList. View
 * changes for the banner and the pull finish go through mHandler as message codes 0, 1 and 2.
 */
package tv.veltenix.androidapp.module.live.hot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.OnItemClickListener;
import library.mlibrary.view.recyclerview.RecyclerView;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseAdapter;
import tv.veltenix.androidapp.base.adapter.BaseBannerAdapter;
import tv.veltenix.androidapp.base.adapter.BaseGroupAdapter;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTable;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.module.personal.verify.IdentitingActivity;
import tv.veltenix.androidapp.module.personal.verify.IdentityActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;
import tv.veltenix.androidapp.module.user.UserInfoDetailActivity;
import tv.veltenix.androidapp.pojo.home.AdvResponse;
import tv.veltenix.androidapp.pojo.home.HomeTagsResponse;
import tv.veltenix.androidapp.pojo.home.LiveListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

/**
 * The inner adapters read this fragment's lists directly, so a change to mAllLives or mTags only
 * reaches the screen after the matching notify call.
 */
@SuppressLint("NewApi")
public class HotFragment extends BaseFragment {


    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_livelist)
    private RecyclerView rv_livelist;
    @Inject(R.id.iv_top)
    private ImageView iv_top;
    @Inject(R.id.rv_tags)
    private RecyclerView rv_tags;
    /**
     * Despite its name this is a RecyclerView that acts as a horizontal advert strip; its height
     * is switched between 0 and a third of the screen width by mHandler.
     */
    @Inject(R.id.cb_adv)
    private RecyclerView cb_adv;

    /**
     * Adapter for the grouped grid; it wraps mAllLives itself, so that list must be changed in
     * place and never replaced.
     */
    private GroupAdapter mLiveAdapter;
    /**
     * Regular page results for the selected tag, including the zero-height placeholder that fixHot
     * puts at index 0 on the first page.
     */
    private ArrayList<LiveListResponse.LiveItem> mLives;
    /**
     * Backing list of mLiveAdapter, rebuilt in checkAllget as mExtraLives followed by mLives.
     */
    private ArrayList<LiveListResponse.LiveItem> mAllLives;
    /**
     * Top-anchor results for the selected tag, including their own placeholder from fixExtra.
     */
    private ArrayList<LiveListResponse.LiveItem> mExtraLives;
    private ArrayList<HomeTagsResponse.Data> mTags;

    private ArrayList<AdvResponse.AdvItem> mAdvs;
    private AdvAdapter mAdvAdapter;

    private TagsAdapter mTagsAdapter;

    /**
     * Id of the selected tag; it is sent as the tagid parameter, put into the list request paths
     * and parsed as a long by fixExtra and fixHot, so it must be numeric before either of those
     * runs.
     */
    private String mSelectedTag;

    /**
     * Set at once by hideBanner and showBanner, ahead of the handler message, and read by
     * onCheckHead to choose the head-pull threshold.
     */
    private boolean hasAdv = false;

    /**
     * Largest top offset the live list has been laid out at, recorded by the layout listener; it
     * only grows.
     */
    private int maxTop = 0;

    /**
     * The mode decides how a finished load is closed: a query dismisses the progress view, a
     * refresh finishes the head and a load-more finishes the foot.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    /**
     * Starts as MODE_QUERY, so the first load after creation ends by dismissing the progress shown
     * in afterOnCreate.
     */
    private int currentMode = MODE_QUERY;
    /**
     * Zero-based page index sent as "page"; pageNum is the page size sent as "num" and also used
     * by the footer rules.
     */
    private int pageNo = 0;
    private int pageNum = 16;

    /**
     * Completion flags for the three requests; checkAllget merges only when all are true, and a
     * load-more resets only isLiveGet, so the other two stay true from the last full load.
     */
    private boolean isAdvGet = false;
    private boolean isExtraGet = false;
    private boolean isLiveGet = false;

    /**
     * This Handler is created without a Looper, so it binds to the thread that creates the
     * fragment, and every message below changes views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 closes whichever pull is running; every mode other than refresh closes
                // the foot.
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
                // Code 1 collapses the advert strip to zero height so the list below moves up.
                case 1:
                    cb_adv.setVisibility(View.GONE);
                    cb_adv.getLayoutParams().height = 0;
                    mAdvAdapter.notifyDataSetChanged();
                    break;
                // Code 2 shows the strip at a third of the screen width, e.g. 1080 px wide gives a
                // strip 360 px high, which matches the square cells AdvAdapter binds.
                case 2:
                    cb_adv.setVisibility(View.VISIBLE);
                    cb_adv.getLayoutParams().height = CommonUtil.getDisplayMetrics(getActivity()).widthPixels / 3;
                    mAdvAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_hot);
    }

    @Override
    protected void initViews() {
        // The top button is rotated and starts hidden; the scroll listener reveals it once the
        // list has moved far enough down.
        iv_top.setRotation(90f);
        iv_top.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSetListener() {
        iv_top.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh clears all three flags and starts from the adverts, so checkAllget
                // waits for the whole chain before it closes the head.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                isAdvGet = false;
                isLiveGet = false;
                isExtraGet = false;
                getAdvList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The next page index comes from how many regular items are loaded, e.g. the first
                // page gives 16 rooms plus the placeholder, 17 / 16 = 1, and after the second page
                // 33 / 16 = 2.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                isLiveGet = false;
                getLiveList();
            }
        });
        // Records the deepest top the list reaches, which is its position with the advert strip
        // showing, for onCheckHead.
        rv_livelist.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top > maxTop) {
                    maxTop = top;
                }
            }
        });
        rv_livelist.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button shows once the first visible position passes 20 and hides again at 20
                // or less; the visibility checks avoid setting the same state twice.
                int position = rv_livelist.getFirstVisiblePosition();
                if (position > 20) {
                    if (iv_top.getVisibility() != View.VISIBLE) {
                        iv_top.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (position <= 20) {
                        if (iv_top.getVisibility() != View.INVISIBLE) {
                            iv_top.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
        // A head pull is only allowed when the list sits at its lowest resting position: maxTop
        // when a banner is shown, or at least 45 dp down (converted to pixels) when it is hidden.
        pullView.setCheckPullAbleListener(new PullLayout.CheckPullAbleListener() {
            @Override
            public boolean onCheckHead() {
                if (hasAdv) {
                    int top = rv_livelist.getTop();
                    return top >= maxTop;
                } else {
                    int top = rv_livelist.getTop();
                    return top >= CommonUtil.dip2px(45, getActivity());
                }
            }
        });
        rv_tags.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Jumps to the top first, so the new tag's content is not shown from an old scroll
                // offset.
                rv_livelist.scrollToPosition(0);
                for (HomeTagsResponse.Data item : mTags) {
                    item.setIsselected(false);
                }
                // Marks exactly one tag as selected after clearing all of them; mSelectedTag is
                // taken from the same item so the next requests use the new id.
                mTags.get(position).setIsselected(true);
                mTagsAdapter.notifyDataSetChanged();
                mSelectedTag = mTags.get(position).getId();
                // The old tag's top anchors go, so a failed extra request shows none of them.
                mExtraLives.clear();
                // Same reset as a refresh, but in MODE_QUERY, so the end of the chain dismisses
                // progress rather than finishing a pull.
                pageNo = 0;
                currentMode = MODE_QUERY;
                isAdvGet = false;
                isExtraGet = false;
                isLiveGet = false;
                getAdvList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top:
                rv_livelist.scrollToPosition(0);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The pull layout needs the list as its pullable view before any pull listener fires.
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(100);
        // The lists are created before initTagsList starts getTags, because every getTags callback
        // reads mLives.size().
        initLiveList();
        showBbProgress();
        initTagsList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the shared lists and wires both adapters to them; the adapters keep these instances,
     * so later code only clears and refills them.
     */
    private void initLiveList() {
        mLives = new ArrayList<>();
        mAllLives = new ArrayList<>();
        mExtraLives = new ArrayList<>();
        mAdvs = new ArrayList<>();
        mLiveAdapter = new GroupAdapter(getActivity(), mAllLives);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Placeholder items take both columns so each group's real rooms start in the first
        // column, and others take one; the position is clamped into the list before the lookup.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int l = mAllLives.size();
                position = position >= l ? l - 1 : position;
                position = position < 0 ? 0 : position;
                return mAllLives.get(position).isInVisible() ? 2 : 1;
            }
        });
        rv_livelist.setLayoutManager(layoutManager);
        rv_livelist.setAdapter(mLiveAdapter);
        rv_livelist.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));

        // The advert strip scrolls horizontally over mAdvs, which getAdvList refills in place.
        mAdvAdapter = new AdvAdapter(getActivity(), mAdvs);
        cb_adv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        cb_adv.setAdapter(mAdvAdapter);
    }

    /**
     * getTags is the start of the loading chain; no live list is requested until a tag is known.
     */
    private void initTagsList() {
        mTags = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(getActivity(), mTags);
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv_tags.setAdapter(mTagsAdapter);
        getTags();
    }

    /**
     * Fetches the tag list; on success with tags it selects the first one and starts the chain,
     * and on every other outcome it only sets the footer and dismisses progress.
     */
    private void getTags() {
        HttpUtils.getInstance().interfaceapi("tags/anchor?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // If the tag request fails, no tag is selected and no list request is started.
                // Only the load-more footer state is set and the progress taken down.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HomeTagsResponse>() {
                    }.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    // Only a response whose api code equals the success code is used; an empty
                    // data list leaves mTags empty and ends loading.
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        mTags.clear();
                        if (!CommonUtil.isEmpty(responseResult.getData())) {
                            mTags.addAll(responseResult.getData());
                            // The first tag becomes the default, both in the tag bar and as the id
                            // used for the requests that follow.
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0).getId();
                            getAdvList();
                        } else {
                            // Footer rule: a load-more is allowed only when mLives is non-empty
                            // and an exact multiple of the page size, e.g. 32 items allow it and 0
                            // or 20 do not.
                            if (mLives.size() % pageNum == 0&&mLives.size()!=0) {
                                pullView.setCanPullFoot(true);
                            } else {
                                pullView.setCanPullFoot(false);
                            }
                            dismissBbProgress();
                        }
                        // Called after both branches, so the tag bar redraws even when the server
                        // sent no tags.
                        mTagsAdapter.notifyDataSetChangedHandler();
                    } else {
                        if (mLives.size() % pageNum == 0&&mLives.size()!=0) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                        dismissBbProgress();
                    }
                } catch (Exception e) {
                    if (mLives.size() % pageNum == 0&&mLives.size()!=0) {
                        pullView.setCanPullFoot(true);
                    } else {
                        pullView.setCanPullFoot(false);
                    }
                    dismissBbProgress();
                }
            }
        });
    }

    /**
     * First step of each full load; whatever happens to this request, the chain goes on to
     * getExtraList.
     */
    private void getAdvList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The tag id is sent only when one is selected.
        if (!TextUtils.isEmpty(mSelectedTag)) {
            params.add("tagid", mSelectedTag);
        }
        HttpUtils.getInstance().interfaceapi("adbanner?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A failed request still counts as done and hides the strip, so the live lists
                // load even without adverts.
                isAdvGet = true;
                hideBanner();
                getExtraList();
            }

            @Override
            public void onHttpSuccess(String string) {
                isAdvGet = true;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AdvResponse>() {
                    }.getType();
                    AdvResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<AdvResponse.AdvItem> list = responseResult.getData();
                        if (list == null || list.size() == 0) {
                            hideBanner();
                        } else {
                            // mAdvs is replaced only when the response has items, and showBanner
                            // then redraws the strip.
                            mAdvs.clear();
                            mAdvs.addAll(list);
                            showBanner();
                        }
                    } else {
                        hideBanner();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    hideBanner();
                }
                // Called after the try block, so a parse error or a failure code still moves on to
                // the top-anchor list.
                getExtraList();
            }
        });
    }

    /**
     * hasAdv changes here at once, while the strip itself changes only when mHandler handles
     * message 1.
     */
    private void hideBanner() {
        hasAdv = false;
        mHandler.sendEmptyMessage(1);
    }

    private void showBanner() {
        hasAdv = true;
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Last step of the chain and the only step of a load-more; it requests one page of rooms for
     * the selected tag and ends in checkAllget.
     */
    private void getLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // The tag id is part of the path, not a parameter, so it must be set before this runs.
        HttpUtils.getInstance().interfaceapi("live/list/anchor-tag/" + mSelectedTag + "?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // The size minus one accounts for the placeholder at index 0, e.g. 17 items means
                // one full page of 16, (17 - 1) % 16 == 0, so the foot may pull again; 10 items
                // means a short page and the foot is disabled.
                if ((mLives.size() - 1) % pageNum == 0&&mLives.size()!=0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                isLiveGet = true;
                checkAllget();
            }

            @Override
            public void onHttpSuccess(String string) {
                isLiveGet = true;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LiveListResponse>() {
                    }.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // A refresh or query replaces the regular list, while a load-more appends
                        // to it; a non-success api code leaves mLives as it was.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        // fixHot adds a placeholder only when not loading more, so an empty page
                        // adds nothing.
                        if (!CommonUtil.isEmpty(lives)) {
                            mLives.addAll(fixHot(lives));
                        }
                        // The adapter list is rebuilt in checkAllget, so this redraw still shows
                        // the old merged list until then.
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
                if ((mLives.size() - 1) % pageNum == 0&&mLives.size()!=0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                checkAllget();
            }
        });
    }

    /**
     * Fetches the top anchors for the selected tag and then always calls getLiveList, on failure
     * as well as on success.
     */
    private void getExtraList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        HttpUtils.getInstance().interfaceapi("live/list/anchor-tag-top/" + mSelectedTag + "?").params(params).executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure mExtraLives keeps what it held, so a refresh that fails here shows
                // the previous top anchors again; a tag click has already emptied it.
                isExtraGet = true;
                getLiveList();
            }

            @Override
            public void onHttpSuccess(String string) {
                isExtraGet = true;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LiveListResponse>() {
                    }.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // Only a successful response replaces the list; an empty result clears it,
                        // and no placeholder is added.
                        mExtraLives.clear();
                        if (!CommonUtil.isEmpty(lives)) {
                            mExtraLives.addAll(fixExtra(lives));
                        }
                    }

                } catch (Exception e) {
                    LogDebug.e(e);
                }
                getLiveList();
            }
        });
    }

    /**
     * Prepares top-anchor items for the grouped grid: every item gets the tag id as its header id
     * and a fixed header name, and a zero-height placeholder carrying the header goes first.
     */
    private ArrayList<LiveListResponse.LiveItem> fixExtra(ArrayList<LiveListResponse.LiveItem> liveItems) {
        String name;
        // The header name is chosen by comparing the tag id with four fixed ids; any other tag
        // gets the last name.
        if ("157".equals(mSelectedTag)) {
            name = "顶级名猫";
        } else if ("160".equals(mSelectedTag)) {
            name = "顶级爬宠";
        } else if ("87".equals(mSelectedTag)) {
            name = "金牌主播";
        } else if ("159".equals(mSelectedTag)) {
            name = "信誉单位";
        } else {
            name = "顶级犬王";
        }
        // Long.valueOf throws on a non-numeric tag; the exception is caught in getExtraList's try
        // block, so mExtraLives keeps its earlier content.
        long id = Long.valueOf(mSelectedTag);
        int size = liveItems.size();
        for (int i = 0; i < size; i++) {
            LiveListResponse.LiveItem item = liveItems.get(i);
            item.setInVisible(false);
            // Items at even indices are flagged as first and those at odd indices are not, which
            // the adapter's showHeader returns for each position.
            if (i % 2 == 0) {
                item.setIsfirst(true);
            } else {
                item.setIsfirst(false);
            }
            item.setHeadid(id);
            item.setHeadname(name);
        }
        // The placeholder is invisible, so it spans both columns and binds at zero height, and it
        // is flagged first so the group header appears above the real rooms.
        LiveListResponse.LiveItem item = new LiveListResponse.LiveItem();
        item.setInVisible(true);
        item.setIsfirst(true);
        item.setHeadid(id);
        item.setHeadname(name);
        liveItems.add(0, item);
        return liveItems;
    }

    /**
     * Same preparation for regular rooms under one fixed header name.
     */
    private ArrayList<LiveListResponse.LiveItem> fixHot(ArrayList<LiveListResponse.LiveItem> liveItems) {
        String name = "热门直播";
        // Appending "1" to the tag id gives this group a different header id from the top-anchor
        // group, e.g. tag 87 gives 871 here and 87 in fixExtra.
        long id = Long.valueOf(mSelectedTag + "1");
        int size = liveItems.size();
        for (int i = 0; i < size; i++) {
            LiveListResponse.LiveItem item = liveItems.get(i);
            item.setInVisible(false);
            if (i % 2 == 0) {
                item.setIsfirst(true);
            } else {
                item.setIsfirst(false);
            }
            item.setHeadid(id);
            item.setHeadname(name);
        }
        // Pages from a load-more continue the existing group, so only the first page gets a
        // placeholder.
        if (currentMode != MODE_LOADMORE) {
            LiveListResponse.LiveItem item = new LiveListResponse.LiveItem();
            item.setInVisible(true);
            item.setIsfirst(true);
            item.setHeadid(id);
            item.setHeadname(name);
            liveItems.add(0, item);
        }
        return liveItems;
    }

    /**
     * Runs after each live list response but merges only when all three flags are set, so top
     * anchors always come before regular rooms in mAllLives.
     */
    private void checkAllget() {
        if (isAdvGet && isLiveGet && isExtraGet) {
            mAllLives.clear();
            mAllLives.addAll(mExtraLives);
            mAllLives.addAll(mLives);
            mLiveAdapter.notifyDataSetChangedHandler();
            // A tag query or first load ends by dismissing progress; a refresh or load-more ends
            // by closing its pull through the handler.
            if (currentMode == MODE_QUERY) {
                dismissBbProgress();
            } else {
                stopRefreshOrLoad();
            }
        }
    }

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Grid adapter over mAllLives, with a header per group chosen through getHeaderId and
     * showHeader; placeholders bind at zero height.
     */
    private class GroupAdapter extends BaseGroupAdapter<HeadHolder, LiveHolder, LiveListResponse.LiveItem> {

        public GroupAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_live, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_head, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Positions past the end of mAllLives bind nothing.
            int l = mAllLives.size();
            if (position < l) {
                final LiveListResponse.LiveItem item = getItem(position);
                // A placeholder only collapses its row; real items reset the height to wrap
                // content, because a recycled view may still hold the zero height.
                if (item.isInVisible()) {
                    holder.itemView.getLayoutParams().height = 0;
                } else {
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The cover is three eighths of the screen width with integer division, e.g.
                    // 1080 / 8 * 3 = 405 px.
                    holder.coverRL.getLayoutParams().height = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 8 * 3;
                    final LiveListResponse.User user = item.getAnchor();
                    holder.tv_nick.setText(user.getNickname());
                    if ("1".equals(user.getGender())) {
                        holder.iv_gender.setImageResource(R.drawable.gender_boy);

                    } else {
                        holder.iv_gender.setImageResource(R.drawable.gender_girl);

                    }
                    Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
                    final String place = item.getLocation();
                    if (CommonUtil.isEmpty(place)) {
                        holder.tv_place.setText("火星");
                    } else {
                        holder.tv_place.setText(place);
                    }
                    Utils.showImage(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));
                    // The VIP mark shows only when the stored value is positive and later than the
                    // current time in seconds.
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
                    // The level badge shows only when a LevelTable row is found for the user's
                    // rank id.
                    LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                    if (levelTable == null) {
                        holder.levelRL.setVisibility(View.INVISIBLE);
                    } else {
                        holder.levelRL.setVisibility(View.VISIBLE);
                        Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                        holder.tv_level.setText(levelTable.getLevel());
                    }
                    String endtime = item.getEndtime();
                    // An empty end time means the room is live: the card shows viewer count and
                    // opens the room by its number; otherwise it shows view history and opens the
                    // anchor's profile.
                    if (CommonUtil.isEmpty(endtime)) {
                        holder.tv_viewer.setText(item.getPeople_num());
                        holder.tv_kan.setText("在线人数");
                        holder.tv_type.setText("直播");
                        holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                                intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                                getContext().startActivity(intent);
                            }
                        });
                    } else {
                        holder.tv_viewer.setText(item.getViewhistory());
                        holder.tv_kan.setText("浏览量");
                        holder.tv_type.setText("");
                        holder.tv_type.setBackgroundResource(R.drawable.rest_in);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                                intent.putExtra("userinfo", item.getAnchor().getId());
                                getContext().startActivity(intent);
                            }
                        });
                    }
                    // The detail area always opens the profile, whatever the live state.
                    holder.detailLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                            intent.putExtra("userinfo", item.getAnchor().getId());
                            getContext().startActivity(intent);
                        }
                    });

                }
            }
        }

        /**
         * Header text comes from the item at the header's position, clamped to the last index of
         * mAllLives.
         */
        @Override
        public void onBindHeaderViewHolder(HeadHolder holder, int position) {
            int l = mAllLives.size();
            position = position >= l ? l - 1 : position;
            holder.tv_title.setText(getItem(position).getHeadname());
        }

        @Override
        protected HeadHolder createGroupHolder(ViewGroup parent, View itemView, int viewType) {
            return new HeadHolder(itemView);
        }

        /**
         * Items with the same header id belong to one group; positions past the end use the last
         * item.
         */
        @Override
        public long getHeaderId(int position) {
            int l = mAllLives.size();
            return getItem(position >= l ? l - 1 : position).getHeadid();
        }

        /**
         * Whether a header is drawn at a position comes from the item's first flag set in fixExtra
         * and fixHot.
         */
        @Override
        public boolean showHeader(int position) {
            int l = mAllLives.size();
            return getItem(position >= l ? l - 1 : position).isfirst();
        }
    }

    /**
     * Plain, ungrouped adapter for the same live card layout.
     */
    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {

        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_live, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Here the cover is half the screen width, e.g. 540 px on a 1080 px screen.
            holder.coverRL.getLayoutParams().height= CommonUtil.getDisplayMetrics(getContext()).widthPixels/2;
            final LiveListResponse.LiveItem item = getItem(position);
            final LiveListResponse.User user = item.getAnchor();
            holder.tv_nick.setText(user.getNickname());
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);

            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);

            }
            Utils.showImage(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            final String place = item.getLocation();
            if (CommonUtil.isEmpty(place)) {
                holder.tv_place.setText("火星");
            } else {
                holder.tv_place.setText(place);
            }
            Utils.showImage(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));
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
                holder.levelRL.setVisibility(View.VISIBLE);
                Utils.showImage(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }
            String endtime = item.getEndtime();
            if (CommonUtil.isEmpty(endtime)) {
                holder.tv_viewer.setText(item.getPeople_num());
                holder.tv_kan.setText("在线人数");
                holder.tv_type.setText("直播");
                holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                        intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                        getContext().startActivity(intent);
                    }
                });
            } else {
                holder.tv_viewer.setText(item.getViewhistory());
                holder.tv_kan.setText("浏览量");
                holder.tv_type.setText("");
                holder.tv_type.setBackgroundResource(R.drawable.rest_in);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                        intent.putExtra("userinfo", item.getAnchor().getId());
                        getContext().startActivity(intent);
                    }
                });
            }
            holder.detailLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", item.getAnchor().getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Binds tag names, showing the selected tag in the highlight colour with its underline
     * visible.
     */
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
            final HomeTagsResponse.Data item = getItem(position);
            holder.tv_tag.setText(item.getName());
            if (item.isselected()) {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.home_top));
                holder.underline.setVisibility(View.VISIBLE);
            } else {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.subtitle));
                holder.underline.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Binds advert images into square cells a third of the screen width wide, the same as the
     * strip height set by mHandler.
     */
    private class AdvAdapter extends BaseAdapter<AdvHolder, AdvResponse.AdvItem> {

        public AdvAdapter(Context context, ArrayList<AdvResponse.AdvItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_hot_adv, parent, false);
        }

        @Override
        public AdvHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new AdvHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(AdvHolder holder, int position) {
            holder.itemView.getLayoutParams().width = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().height = CommonUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            final AdvResponse.AdvItem item = getItem(position);
            Utils.showImage(getContext(), holder.iv_adv, NetConfig.getImageUrl(item.getBanner()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items of rank 9 open one of two identity screens instead of a web page.
                    if (item.getRank() == 9) {
                        // A person_verify value other than 1, 4 or 0 opens IdentitingActivity;
                        // those three values open IdentityActivity.
                        if ((App.getApp().getUserInfo().getPerson_verify() != 1) && (App.getApp().getUserInfo().getPerson_verify() != 4) && (App.getApp().getUserInfo().getPerson_verify() != 0)) {
                            getContext().startActivity(new Intent(getContext(), IdentitingActivity.class));
                        } else {
                            getContext().startActivity(new Intent(getContext(), IdentityActivity.class));
                        }
                    } else {
                        // Other adverts open a web view with the URL and title, plus the title and
                        // banner image URL as share extras.
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("url", item.getUrl());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("sharetitle",item.getTitle());
                        intent.putExtra("sharepic",NetConfig.getImageUrl(item.getBanner()));
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Banner-style adapter for the same advert cells; it overrides onBindViewHolder directly and
     * sets no cell size.
     */
    private class AdvBannerAdapter extends BaseBannerAdapter<AdvHolder, AdvResponse.AdvItem> {

        public AdvBannerAdapter(Context context, ArrayList<AdvResponse.AdvItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_hot_adv, parent, false);
        }

        @Override
        public AdvHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new AdvHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AdvHolder holder, int position) {
            final AdvResponse.AdvItem item = getItem(position);
            Utils.showImage(getContext(), holder.iv_adv, NetConfig.getImageUrl(item.getBanner()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getRank() == 9) {
                        if ((App.getApp().getUserInfo().getPerson_verify() != 1) && (App.getApp().getUserInfo().getPerson_verify() != 4) && (App.getApp().getUserInfo().getPerson_verify() != 0)) {
                            getContext().startActivity(new Intent(getContext(), IdentitingActivity.class));
                        } else {
                            getContext().startActivity(new Intent(getContext(), IdentityActivity.class));
                        }
                    } else {
                        // Unlike AdvAdapter, it passes no share extras to the web view.
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("url", item.getUrl());
                        intent.putExtra("title", item.getTitle());
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Holds the group header title view; its field carries the id used by the library's injection
     * annotation.
     */
    private class HeadHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_title)
        public TextView tv_title;

        public HeadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one live card, each field annotated with its view id for the library's
     * injection.
     */
    private class LiveHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.coverRL)
        public RelativeLayout coverRL;
        @Inject(R.id.iv_cover)
        public ImageView iv_cover;
        @Inject(R.id.iv_gender)
        public ImageView iv_gender;
        @Inject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar;
        @Inject(R.id.tv_viewer)
        public TextView tv_viewer;
        @Inject(R.id.tv_place)
        public TextView tv_place;
        @Inject(R.id.iv_vip)
        public ImageView iv_vip;
        @Inject(R.id.tv_level)
        public TextView tv_level;
        @Inject(R.id.iv_level)
        public ImageView iv_level;
        @Inject(R.id.levelRL)
        public RelativeLayout levelRL;
        @Inject(R.id.tv_nick)
        public TextView tv_nick;
        @Inject(R.id.tv_type)
        public TextView tv_type;
        @Inject(R.id.tv_kan)
        public TextView tv_kan;

        @Inject(R.id.detailLL)
        public LinearLayout detailLL;
        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds a tag's text and the underline that marks selection.
     */
    private class TagsHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.tv_tag)
        public TextView tv_tag;
        @Inject(R.id.underline)
        public View underline;

        public TagsHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the single advert image of a strip cell.
     */
    private class AdvHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.iv_adv)
        public ImageView iv_adv;

        public AdvHolder(View itemView) {
            super(itemView);
        }
    }

}
