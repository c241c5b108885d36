/*
 * Live tab screen with three swipeable pages, hot, new and followed, hosted in a ConvenientBanner,
 * plus a header of tab labels, a sliding underline and search and ranking shortcuts. afterOnCreate
 * builds the child fragments in page order 0 hot, 1 new, 2 attention and selects page 0. Tapping a
 * header tab selects the matching page index, and the page listener set in onSetListener moves
 * topLine while swiping and enlarges the selected label. A Call event posted on the default
 * EventBus returns the view to the hot page.
 */
package tv.veltenix.androidapp.module.live;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.banner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.base.adapter.BaseFragmentAdapter;
import tv.veltenix.androidapp.module.live.attention.AttentionFragment;
import tv.veltenix.androidapp.module.live.hot.HotFragment;
import tv.veltenix.androidapp.module.live.news.NewFragment;
import tv.veltenix.androidapp.module.ranking.RankListActivity;
import tv.veltenix.androidapp.module.user.SearchActivity;

public class LiveFragment extends BaseFragment {

    @Inject(R.id.topLine)
    private LinearLayout topLine;
    @Inject(R.id.tv_attention)
    private TextView tv_attention;
    @Inject(R.id.cb_live)
    private ConvenientBanner cb_live;

    /**
     * Placeholders; afterOnCreate replaces both with pixel values from dimension resources, which
     * is why changeTopTextSize sets sizes in COMPLEX_UNIT_PX.
     */
    private float textSizeLarge = 18;
    private float textSizeNormal = 16;

    @Inject(R.id.hotRL)
    private RelativeLayout hotRL;
    @Inject(R.id.newRL)
    private RelativeLayout newRL;
    @Inject(R.id.focusRL)
    private RelativeLayout focusRL;
    @Inject(R.id.searchRL)
    private RelativeLayout searchRL;
    @Inject(R.id.rankRL)
    private RelativeLayout rankRL;
    @Inject(R.id.tv_hot)
    private TextView tv_hot;
    @Inject(R.id.tv_new)
    private TextView tv_new;
    /**
     * Page instances used by the show methods; the adapter receives these same three in
     * afterOnCreate.
     */
    private FragmentAdapter mFAdapter;
    private HotFragment mHotFragment;
    private NewFragment mNewFragment;
    private AttentionFragment mFocusFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_live);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // The fragment handles all five header clicks itself in onClick.
        hotRL.setOnClickListener(this);
        focusRL.setOnClickListener(this);
        newRL.setOnClickListener(this);
        searchRL.setOnClickListener(this);
        rankRL.setOnClickListener(this);
        cb_live.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position plus the fraction swiped gives a continuous page value from 0 to 2. The
                // underline moves half of getViewDistX(focusRL, hotRL) per page, so at 2 it has
                // moved the full value; with that value at 400 px, page 1 half swiped gives 1.5
                // and 300 px.
                float temPosition = position + positionOffset;
                topLine.setTranslationX(CommonUtil.getViewDistX(focusRL, hotRL)*temPosition/2);
            }

            @Override
            public void onPageSelected(int position) {
                // Size changes happen only when a page settles, not during the drag.
                changeTopTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchRL:
                toSearchActivity();
                break;
            case R.id.rankRL:
                toRankListActivity();
                break;
            case R.id.hotRL:
                showHotFragment();
                break;
            case R.id.newRL:
                showNewFragment();
                break;
            case R.id.focusRL:
                showFocusFragment();
                break;
        }
    }

    private void toRankListActivity() {
        startActivity(RankListActivity.class);
    }

    private void toSearchActivity() {
        startActivity(SearchActivity.class);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mHotFragment = new HotFragment();
        mNewFragment = new NewFragment();
        mFocusFragment = new AttentionFragment();
        ArrayList<BaseFragment> fragmentLst = new ArrayList<>();
        fragmentLst.add(mHotFragment);
        fragmentLst.add(mNewFragment);
        fragmentLst.add(mFocusFragment);
        // List order is the page index used by the show methods (hot 0, new 1, attention 2) and by
        // changeTopTextSize.
        mFAdapter = new FragmentAdapter(getActivity(), getChildFragmentManager(), fragmentLst);
        cb_live.setAdapter(mFAdapter);
        // A limit of 3 covers both neighbours of any page, so all three fragments stay created
        // while swiping.
        cb_live.getViewPager().setOffscreenPageLimit(3);
        // getDimension returns pixels already scaled for the screen density.
        textSizeNormal = getResources().getDimension(R.dimen.main_live_top_text_nomal);
        textSizeLarge = getResources().getDimension(R.dimen.main_live_top_text_large);
        showHotFragment();
    }

    private void changeTopTextSize(int position) {
        // All three labels are reset first and only the selected one is enlarged; a position
        // outside 0 to 2 leaves all at normal size.
        tv_hot.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_new.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        tv_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        switch (position) {
            case 0:
                tv_hot.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
            case 1:
                tv_new.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
            case 2:
                tv_attention.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                break;
        }
    }

    private void showHotFragment() {
        // The page shown is chosen by index alone; the adapter keeps the instances it was given in
        // afterOnCreate.
        if (mHotFragment == null) {
            mHotFragment = new HotFragment();
        }
        cb_live.setCurrentItem(0);
    }

    private void showFocusFragment() {
        if (mFocusFragment == null) {
            mFocusFragment = new AttentionFragment();
        }
        cb_live.setCurrentItem(2);
    }

    private void showNewFragment() {
        if (mNewFragment == null) {
            mNewFragment = new NewFragment();
        }
        cb_live.setCurrentItem(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so onCall receives Call events; unregistered again in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread because it changes the banner page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCall(Call call) {
        showHotFragment();
    }


    /**
     * Passes the page list straight to BaseFragmentAdapter without adding behaviour.
     */
    private class FragmentAdapter extends BaseFragmentAdapter<BaseFragment> {

        public FragmentAdapter(Context mContext,
                               FragmentManager fm,
                               ArrayList<BaseFragment> mLstFragments) {
            super(mContext, fm, mLstFragments);
        }

    }

    /**
     * Empty event type; posting an instance to the default EventBus switches this fragment to the
     * hot page.
     */
    public static class Call {

    }
}
