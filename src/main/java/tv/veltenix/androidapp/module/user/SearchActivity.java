/*
 * Collects user search criteria and starts searches in two ways. Typing a keyword and pressing the
 * keyboard's search action shows a keyword-result UserListFragment inside this screen, and
 * clearing the text hides it again. The gender and time buttons, the city picker, the star picker
 * and the age dialog all write into one shared SearchParams object, which the submit button hands
 * to SearchResultActivity. The age and star filters depend on a VIP flag worked out once at
 * creation from the user's vip_util time. For non-VIP users they open a confirm dialog that closes
 * this screen and posts a SkipToVipBuyEvent.
 */
package tv.veltenix.androidapp.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.FragmentManager;
import library.mlibrary.util.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.entity.SearchParams;
import tv.veltenix.androidapp.entity.event.SkipToVipBuyEvent;
import tv.veltenix.androidapp.module.live.city.CitySelectedActivity;
import tv.veltenix.androidapp.view.dialog.AgeSelectDialog;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;

public class SearchActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * picker has returned.
     */
    private static final int REQUEST_CITY = 0;
    private static final int REQUEST_STAR = 1;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_search)
    private EditText et_search;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    @Inject(R.id.tv_city)
    private TextView tv_city;
    @Inject(R.id.tv_gender_all)
    private TextView tv_gender_all;
    @Inject(R.id.tv_gender_boy)
    private TextView tv_gender_boy;
    @Inject(R.id.tv_gender_girl)
    private TextView tv_gender_girl;
    @Inject(R.id.tv_time_now)
    private TextView tv_time_now;
    @Inject(R.id.tv_time_15m)
    private TextView tv_time_15m;
    @Inject(R.id.tv_time_1h)
    private TextView tv_time_1h;
    @Inject(R.id.tv_time_1d)
    private TextView tv_time_1d;
    @Inject(R.id.tv_time_3d)
    private TextView tv_time_3d;
    @Inject(R.id.tv_age)
    private TextView tv_age;
    @Inject(R.id.tv_star)
    private TextView tv_star;

    /**
     * Created in afterOnCreate over R.id.framelayout; showSearchResult and hideSearchResult depend
     * on it being set.
     */
    private FragmentManager mFragmentManager;
    /**
     * Created on the first keyboard search and reused, with its search key replaced on each later
     * search.
     */
    private UserListFragment mUserListFragment;

    /**
     * One mutable criteria object shared by every filter handler. It starts with gender "-1" and
     * time "1", set in afterOnCreate, and city, star and age stay unset until chosen.
     */
    private SearchParams params = new SearchParams();

    private String cityId;
    private String cityName;

    private String starId;
    private String starName;

    /**
     * Fixed at creation, so a membership that expires while the screen is open keeps the age and
     * star filters enabled until the activity is created again.
     */
    private boolean isVip;

    private AgeSelectDialog mAgeSelectDialog;
    private ConfirmDialog mVipConfirmDialog;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_gender_all.setOnClickListener(this);
        tv_gender_boy.setOnClickListener(this);
        tv_gender_girl.setOnClickListener(this);
        tv_time_now.setOnClickListener(this);
        tv_time_15m.setOnClickListener(this);
        tv_time_1h.setOnClickListener(this);
        tv_time_1d.setOnClickListener(this);
        tv_time_3d.setOnClickListener(this);
        tv_age.setOnClickListener(this);
        tv_star.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs after the results are shown.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearchResult();
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a fully empty field hides the results, so deleting some characters leaves
                // the old results in place until the next search action.
                if (CommonUtil.isEmpty(et_search.getText().toString())) {
                    hideSearchResult();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                toResultActivity();
                break;
            case R.id.tv_city:
                startActivityForResult(new Intent(this, CitySelectedActivity.class), REQUEST_CITY);
                break;
            // Each gender and time case selects its own button and deselects the rest of its
            // group, so one button per group shows as selected. It also writes that button's code
            // into params; for example, tapping tv_time_1h stores "3".
            case R.id.tv_gender_all:
                tv_gender_all.setSelected(true);
                tv_gender_boy.setSelected(false);
                tv_gender_girl.setSelected(false);
                params.setGender("-1");
                break;
            case R.id.tv_gender_boy:
                tv_gender_all.setSelected(false);
                tv_gender_boy.setSelected(true);
                tv_gender_girl.setSelected(false);
                params.setGender("1");
                break;
            case R.id.tv_gender_girl:
                tv_gender_all.setSelected(false);
                tv_gender_boy.setSelected(false);
                tv_gender_girl.setSelected(true);
                params.setGender("0");
                break;
            case R.id.tv_time_now:
                tv_time_now.setSelected(true);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);
                params.setTime("1");
                break;
            case R.id.tv_time_15m:
                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(true);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);
                params.setTime("2");
                break;
            case R.id.tv_time_1h:
                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(true);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(false);
                params.setTime("3");
                break;
            case R.id.tv_time_1d:
                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(true);
                tv_time_3d.setSelected(false);
                params.setTime("4");
                break;
            case R.id.tv_time_3d:
                tv_time_now.setSelected(false);
                tv_time_15m.setSelected(false);
                tv_time_1h.setSelected(false);
                tv_time_1d.setSelected(false);
                tv_time_3d.setSelected(true);
                params.setTime("5");
                break;
            case R.id.tv_age:
                // Non-VIP users never reach the age dialog or the star picker; they get the
                // membership prompt instead.
                if (isVip) {
                    showAgeSelectDialog();
                } else {
                    skipToVipBuy();
                }
                break;
            case R.id.tv_star:
                if (isVip) {
                    toStarMatchActivity();
                } else {
                    skipToVipBuy();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Passes the current starId, which is null before any pick and an empty string after a
     * cancelled pick.
     */
    private void toStarMatchActivity() {
        Intent intent = new Intent(SearchActivity.this, StarMatchActivity.class);
        intent.putExtra("starid", starId);
        startActivityForResult(intent, REQUEST_STAR);
    }

    /**
     * Sends the shared params object as a Serializable extra under "searchkey", the key
     * SearchResultActivity reads back.
     */
    private void toResultActivity() {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("searchkey", params);
        startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);

        tv_gender_all.setSelected(true);
        tv_time_now.setSelected(true);
        params.setGender("-1");
        params.setTime("1");

        //判断是否为vip
        long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
        // vip_util is multiplied by 1000 to compare with the millisecond clock, so it is read as
        // seconds. For example, vip_util 5000 becomes 5,000,000 ms, and the user counts as VIP
        // only if that lies after the current time. A zero or negative value means not VIP without
        // reading the clock.
        if (viptime > 0) {
            long current = CommonUtil.getCurrentMS();
            long off = viptime - current;
            if (off > 0) {
                isVip = true;
            } else {
                isVip = false;
            }
        } else {
            isVip = false;
        }

    }

    private void showSearchResult() {
        // The fragment gets mode 2 here, while SearchResultActivity builds its list with 1.
        if (mUserListFragment == null) {
            mUserListFragment = new UserListFragment(2);
        }
        mUserListFragment.setSearchKey(et_search.getText().toString());
        mFragmentManager.showFragment(mUserListFragment);
    }

    private void hideSearchResult() {
        mFragmentManager.hideFragment(mUserListFragment);
    }

    private void showAgeSelectDialog() {
        // The dialog and its listener are built once and reused. On selection the listener stores
        // the chosen id in params and shows the age label on tv_age.
        if (mAgeSelectDialog == null) {
            mAgeSelectDialog = new AgeSelectDialog(this);
            mAgeSelectDialog.setListener(new AgeSelectDialog.Listener() {
                @Override
                public void onSelected(String id, String age) {
                    params.setAge(id);
                    tv_age.setText(age);
                }
            });
        }
        mAgeSelectDialog.show();
    }

    private void skipToVipBuy() {
        // Built once and reused. Confirming queues message 0 on mHandler 50 ms ahead and then
        // finishes this activity, so the SkipToVipBuyEvent is posted from the main queue after
        // finish() has run.
        if (mVipConfirmDialog == null) {
            mVipConfirmDialog = new ConfirmDialog(this);
            mVipConfirmDialog.setTitle("温馨提示");
            mVipConfirmDialog.setTip("会员高级筛选为会员专享\n是否立即加入会员？");
            mVipConfirmDialog.setConfirm("成为会员");
            mVipConfirmDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    mHandler.sendEmptyMessageDelayed(0, 50);
                    finish();
                }
            });
        }
        mVipConfirmDialog.show();
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper. Message 0 posts SkipToVipBuyEvent(0) to the default EventBus.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    EventBus.getDefault().post(new SkipToVipBuyEvent(0));
                }
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the picker, clears that filter
        // to an empty string in both the label and params instead of keeping the previous choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CITY:
                    // The picker returns "cityid" and "cityname". The name is only displayed, and
                    // only the id goes into params.
                    cityId = data.getStringExtra("cityid");
                    tv_city.setText(data.getStringExtra("cityname"));
                    params.setCity(cityId);
                    break;
                case REQUEST_STAR:
                    // Same pattern as the city: "starname" is only displayed, and "starid" is
                    // stored both in starId, for the next visit to the picker, and in params.
                    starId = data.getStringExtra("starid");
                    tv_star.setText(data.getStringExtra("starname"));
                    params.setStar(starId);
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_CITY:
                    cityId = "";
                    tv_city.setText("");
                    params.setCity(cityId);
                    break;
                case REQUEST_STAR:
                    starId = "";
                    tv_star.setText("");
                    params.setStar(starId);
                    break;
            }

        }
    }
}
