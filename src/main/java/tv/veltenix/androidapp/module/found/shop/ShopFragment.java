/*
 * Shows one of two child lists in the frame layout, picked by tab clicks or by step-2 skip events
 * from the event bus. All three routes go through showTab, which records the wanted tab first and
 * does nothing more until afterOnCreate has built the fragment manager, so an early event is
 * replayed then. Each list fragment is created on first need and reused after that.
 */
package tv.veltenix.androidapp.module.found.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseFragment;
import tv.veltenix.androidapp.entity.event.SkipToHorseBuyEvent;
import tv.veltenix.androidapp.entity.event.SkipToVipBuyEvent;
import tv.veltenix.androidapp.module.found.shop.vip.VipListFragment;
import tv.veltenix.androidapp.module.found.shop.zuojia.ZuojiaListFragment;

/**
 * The Found tab's shop: VIP plans and mounts, one list at a time under two tabs. Step 2 of
 * SkipToVipBuyEvent / SkipToHorseBuyEvent (posted by FoundFragment after it shows this page)
 * opens the matching list.
 */
public class ShopFragment extends BaseFragment {
    /**
     * Only these two values reach showTab, which treats any value other than TAB_VIP as the mount
     * tab.
     */
    private static final int TAB_VIP = 0;
    private static final int TAB_ZUOJIA = 1;

    @Inject(R.id.tv_vip)
    private TextView tv_vip;
    @Inject(R.id.tv_zuojia)
    private TextView tv_zuojia;

    private FragmentManager mFragmentManager;
    private VipListFragment mVipListFragment;
    private ZuojiaListFragment mZuojiaListFragment;
    /**
     * The tab to show; a skip event that arrives before the view exists is kept here.
     */
    private int mTab = TAB_VIP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before the views exist, lets a skip event land while mFragmentManager
        // is still null; showTab then only stores the tab.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_shop);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_vip.setOnClickListener(this);
        tv_zuojia.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        // Replays mTab, which is TAB_VIP unless a skip event set it before this point.
        showTab(mTab);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_vip:
                showTab(TAB_VIP);
                break;
            case R.id.tv_zuojia:
                showTab(TAB_ZUOJIA);
                break;
        }
    }

    private void showTab(int tab) {
        mTab = tab;
        if (mFragmentManager == null) {
            return;
        }
        // Both labels are set on every call, so exactly one of them appears selected.
        tv_vip.setSelected(tab == TAB_VIP);
        tv_zuojia.setSelected(tab == TAB_ZUOJIA);
        if (tab == TAB_VIP) {
            if (mVipListFragment == null) {
                mVipListFragment = new VipListFragment();
            }
            // The same instance is passed on every switch to this tab, so each list is built only
            // once per ShopFragment.
            mFragmentManager.showChildFragment(mVipListFragment);
        } else {
            if (mZuojiaListFragment == null) {
                mZuojiaListFragment = new ZuojiaListFragment();
            }
            mFragmentManager.showChildFragment(mZuojiaListFragment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
        // Only step 2 acts here; the other steps of the same event are left to their other
        // subscribers.
        if (event.getStep() == 2) {
            showTab(TAB_VIP);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {
        if (event.getStep() == 2) {
            showTab(TAB_ZUOJIA);
        }
    }
}
