package tv.veltenix.androidapp.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.db.chat.ConversationTable;
import tv.veltenix.androidapp.db.chat.ConversationTableManager;
import tv.veltenix.androidapp.entity.event.CalculationUnreadEvent;
import tv.veltenix.androidapp.entity.event.SkipToHorseBuyEvent;
import tv.veltenix.androidapp.entity.event.SkipToNewsEvent;
import tv.veltenix.androidapp.entity.event.SkipToVipBuyEvent;
import tv.veltenix.androidapp.module.found.FoundFragment;
import tv.veltenix.androidapp.module.found.dynamic.PublishActivity;
import tv.veltenix.androidapp.module.found.dynamic.PublishGoodActivity;
import tv.veltenix.androidapp.module.found.dynamic.VideoRecordActivity;
import tv.veltenix.androidapp.module.live.LiveFragment;
import tv.veltenix.androidapp.module.live.home.HomeFragment;
import tv.veltenix.androidapp.module.message.XmppService;
import tv.veltenix.androidapp.module.personal.PersonalFragment;
import tv.veltenix.androidapp.module.room.PlayLiveActivity;
import tv.veltenix.androidapp.view.dialog.MainPlusDialog;

/**
 * The hub after login: the tab bar (live, home, found, me) over the tab content, the "+" menu,
 * the chat service and the unread count.
 */
public class MainActivity extends BaseActivity {
    private static final int FOUND = 2;
    private static final int PERMISSION_CAMERA = 2;
    private static final int PERMISSION_RECORDAUDIO = 1;

    @Inject(R.id.tv_live)
    private TextView tv_live;
    @Inject(R.id.tv_home)
    private TextView tv_home;
    @Inject(R.id.tv_found)
    private TextView tv_found;
    @Inject(R.id.tv_personal)
    private TextView tv_personal;
    @Inject(R.id.iv_plus)
    private ImageView iv_plus;
    @Inject(R.id.tv_unread)
    private TextView tv_unread;

    private TextView[] mTabs;
    private Fragment[] mFragments;
    private FragmentManager mFragmentManager;
    private MainPlusDialog mPlusDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        mTabs = new TextView[]{tv_live, tv_home, tv_found, tv_personal};
        mFragments = new Fragment[]{new LiveFragment(), new HomeFragment(), new FoundFragment(), new PersonalFragment()};
        mFragmentManager = initFragmentManager(R.id.contentFrame);
    }

    @Override
    protected void onSetListener() {
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        iv_plus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_plus) {
            showPlusDialog();
            return;
        }
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        selectTab(0);
        if (App.getApp().getUserInfo() != null) {
            startService(new Intent(this, XmppService.class));
        }
        onCalculationUnread(null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void selectTab(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
        mFragmentManager.showFragment(mFragments[index]);
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showPlusDialog() {
        if (mPlusDialog == null) {
            mPlusDialog = new MainPlusDialog(this);
            mPlusDialog.setListener(new MainPlusDialog.Listener() {
                @Override
                public void onTakePicSelected() {
                    startActivity(PublishActivity.class);
                }

                @Override
                public void onTakeZhanShiSelected() {
                    startActivity(PublishGoodActivity.class);
                }

                @Override
                public void onTakeVideoSelected() {
                    startVideoRecord();
                }

                @Override
                public void onPlayLiveSelected() {
                    startActivity(PlayLiveActivity.class);
                }
            });
        }
        mPlusDialog.show();
    }

    private void startVideoRecord() {
        if (checkCameraPermission(PERMISSION_CAMERA) && checkRecordAudioPermission(PERMISSION_RECORDAUDIO)) {
            startActivity(VideoRecordActivity.class);
        }
    }

    @Override
    public void onCameraPermission(int requestCode, boolean granted) {
        if (granted) {
            startVideoRecord();
        }
    }

    @Override
    public void onRecordAudioPermission(int requestCode, boolean granted) {
        if (granted) {
            startVideoRecord();
        }
    }

    /**
     * Shows the unread messages of all conversations of the signed-in user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalculationUnread(CalculationUnreadEvent event) {
        int unread = 0;
        List<ConversationTable> conversations = App.getApp().getUserInfo() == null ? null
                : ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        if (conversations != null) {
            for (ConversationTable conversation : conversations) {
                unread += conversation.getUnreadcount();
            }
        }
        tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        tv_unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
        if (event.getStep() == 0) {
            selectTab(FOUND);
            EventBus.getDefault().post(new SkipToVipBuyEvent(1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {
        if (event.getStep() == 0) {
            selectTab(FOUND);
            EventBus.getDefault().post(new SkipToHorseBuyEvent(1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowNews(SkipToNewsEvent event) {
        if (event.getStep() == 0) {
            selectTab(FOUND);
            EventBus.getDefault().post(new SkipToNewsEvent(1));
        }
    }
}
