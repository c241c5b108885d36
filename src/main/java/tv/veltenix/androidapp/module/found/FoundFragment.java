/*
 * Hosts a tabbed screen with five text tabs (dynamic, market, live, news, video) and a publish
 * button, swapping child fragments into R.id.framelayout through the library FragmentManager. Each
 * tab method marks its own tab selected, clears the other four, shows the publish button only for
 * the dynamic tab, and creates its child fragment once, then reuses it. Three EventBus subscribers
 * turn a step-1 skip event into a tab switch followed, via mHandler, by a step-2 event of the same
 * type 50 ms later. The fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package tv.veltenix.androidapp.module.found;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.entity.event.SkipToHorseBuyEvent;
import tv.veltenix.androidapp.entity.event.SkipToNewsEvent;
import tv.veltenix.androidapp.entity.event.SkipToVipBuyEvent;
import tv.veltenix.androidapp.module.found.dynamic.DynamicListFragment;
import tv.veltenix.androidapp.module.found.dynamic.PublishActivity;
import tv.veltenix.androidapp.module.found.game.GameListFragment;
import tv.veltenix.androidapp.module.found.news.NewsListFragment;
import tv.veltenix.androidapp.module.found.shop.ShopFragment;
import tv.veltenix.androidapp.module.found.video.PublicVideoListFragment;

/**
 * 发现界面
 * menu
 * 动态／交易／直播／新闻
 */

public class FoundFragment extends BaseFragment {

    @Inject(R.id.tv_dynamic)
    private TextView tv_dynamic;//动态

    @Inject(R.id.tv_market)
    private TextView tv_market;//交易

    @Inject(R.id.tv_game)
    private TextView tv_game;//直播

    @Inject(R.id.tv_news)
    private TextView tv_news;//新闻

    @Inject(R.id.tv_video)
    private TextView tv_video;//视频

    @Inject(R.id.iv_publish)
    private ImageView iv_publish;

    /**
     * Set in afterOnCreate; every tab method calls showChildFragment on it, so none may run before
     * then.
     */
    private FragmentManager mFragmentManager;
    private DynamicListFragment mDynamicListFragment;
    private ShopFragment mShopFragment;
    private GameListFragment mGameListFragment;
    private NewsListFragment mNewsListFragment;
    private PublicVideoListFragment mVideoListFragment;

    /**
     * Built with the no-arg constructor, so handleMessage runs on the looper of the thread that
     * constructs this fragment. Codes 0, 1 and 2 are the ones sent by the three subscribers below,
     * and each posts the matching skip event with step 2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The subscribers in this class act only on step 1, so reposting the same
                    // event type with step 2 does not loop back into them.
                    EventBus.getDefault().post(new SkipToVipBuyEvent(2));
                    break;
                case 1:
                    EventBus.getDefault().post(new SkipToHorseBuyEvent(2));

                    break;
                case 2:
                    EventBus.getDefault().post(new SkipToNewsEvent(2));
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_found);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // All six views route to the onClick override below.
        tv_dynamic.setOnClickListener(this);
        tv_market.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_news.setOnClickListener(this);
        tv_video.setOnClickListener(this);
        iv_publish.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the subscribers are live from the start of
        // creation; the unregister in onDestroy stops delivery once the fragment is destroyed.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The manager must exist before onDynamicSelected, which calls showChildFragment on it;
        // the dynamic tab is the one shown on creation.
        mFragmentManager = initFragmentManager(R.id.framelayout);
        onDynamicSelected();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // A click on any other view id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.tv_video:
                onVideoSelected();
                break;

            case R.id.tv_game:
                onGameSelected();
                break;

            case R.id.tv_dynamic:
                onDynamicSelected();
                break;

            case R.id.tv_news:
                onNewsSelected();
                break;

            case R.id.tv_market:
                onMarketSelected();
                break;

            // Publish opens an activity instead of switching tabs, so the tab selection stays as
            // it was.
            case R.id.iv_publish:
                startActivity(PublishActivity.class);
                break;
        }
    }

    //动态
    private void onDynamicSelected() {
        // Every tab method sets all five selected states, so exactly one tab is selected after any
        // switch.
        tv_dynamic.setSelected(true);
        tv_market.setSelected(false);
        tv_game.setSelected(false);
        tv_news.setSelected(false);
        tv_video.setSelected(false);
        // The publish button is visible only on this tab; the other four set it INVISIBLE, which
        // keeps its layout space.
        iv_publish.setVisibility(View.VISIBLE);
        // Created on the first visit and kept in a field, so later visits show the same instance.
        if (mDynamicListFragment == null) {
            mDynamicListFragment = new DynamicListFragment();
        }
        mFragmentManager.showChildFragment(mDynamicListFragment);
    }

    //交易
    private void onMarketSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(true);
        tv_game.setSelected(false);
        tv_news.setSelected(false);
        tv_video.setSelected(false);
        // Hidden because publishing is offered only from the dynamic tab.
        iv_publish.setVisibility(View.INVISIBLE);
        if (mShopFragment == null) {
            mShopFragment = new ShopFragment();
        }
        mFragmentManager.showChildFragment(mShopFragment);

    }

    //直播
    private void onGameSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(false);
        tv_game.setSelected(true);
        tv_news.setSelected(false);
        tv_video.setSelected(false);
        iv_publish.setVisibility(View.INVISIBLE);
        if (mGameListFragment == null) {
            mGameListFragment = new GameListFragment();
        }
        mFragmentManager.showChildFragment(mGameListFragment);
    }

    //新闻
    private void onNewsSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(false);
        tv_game.setSelected(false);
        tv_news.setSelected(true);
        tv_video.setSelected(false);
        iv_publish.setVisibility(View.INVISIBLE);
        if (mNewsListFragment == null) {
            mNewsListFragment = new NewsListFragment();
        }
        mFragmentManager.showChildFragment(mNewsListFragment);
    }

    //视频
    private void onVideoSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(false);
        tv_game.setSelected(false);
        tv_news.setSelected(false);
        tv_video.setSelected(true);
        iv_publish.setVisibility(View.INVISIBLE);
        if (mVideoListFragment == null) {
            mVideoListFragment = new PublicVideoListFragment();
        }
        mFragmentManager.showChildFragment(mVideoListFragment);
    }

    /**
     * Only step 1 is handled here: switch to the market tab, then send code 0 so the handler posts
     * the step-2 vip event 50 ms later. Step-2 events, including that repost, fall through
     * untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
        if (event.getStep() == 1) {
            onMarketSelected();
            // The delay posts the step-2 event in a later message, after the tab switch above has
            // been issued, instead of within this same call.
            mHandler.sendEmptyMessageDelayed(0, 50);
        }


    }

    /**
     * Same pattern as the vip event: the market tab is shown and code 1 reposts the horse event
     * with step 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {

        if (event.getStep() == 1) {
            onMarketSelected();
            mHandler.sendEmptyMessageDelayed(1, 50);
        }
    }

    /**
     * Same pattern, but it switches to the news tab and code 2 reposts the news event with step 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowNews(SkipToNewsEvent event) {

        if (event.getStep() == 1) {
            onNewsSelected();
            mHandler.sendEmptyMessageDelayed(2, 50);
        }
    }
}
