/*
 * Shows one horse item from the shop (image, name, duration, required experience and price in 金币)
 * and buys it through the HTTP API. Confirm runs buy, which posts the purchase with an optional
 * bb_id taken from the number field and parses the reply as a ResponseResult. On success it shows
 * a toast, starts getUserInfo to refresh the user's details, and sends message 0 to mHandler,
 * which cancels the dialog. getUserInfo posts the refreshed user info on the EventBus. setHorse
 * must be called before buy, because buy reads mHorse's id.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.shop.zuojia.HorseListResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

public class HorseBuyDialog extends BaseDialog {
    /**
     * The item that is shown and bought; set by setHorse and read both when drawing and when
     * building the purchase path.
     */
    private HorseListResponse.HorseItem mHorse;
    @Inject(value = R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(value = R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(value = R.id.iv_car)
    private ImageView iv_car;
    @Inject(value = R.id.tv_name)
    private TextView tv_name;
    @Inject(value = R.id.tv_time)
    private TextView tv_time;
    @Inject(value = R.id.tv_price)
    private TextView tv_price;
    @Inject(value = R.id.tv_exp)
    private TextView tv_exp;
    @Inject(value = R.id.contentLL)
    private LinearLayout contentLL;
    @Inject(value = R.id.et_number)
    private EditText et_number;

    public HorseBuyDialog(Context context) {
        super(context);
    }

    public HorseBuyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HorseBuyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_horsebuy);
    }

    @Override
    protected void initViews() {
        initWindow(0.8f, 0.0f);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        // contentLL is registered as well, but onClick has no case for it, so taps on it do
        // nothing.
        contentLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                buy();
                break;
            case R.id.tv_cancel:
                cancel();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mHorse != null) {
            Utils.showImage(getActivity(), iv_car, 150, 150, NetConfig.getImageUrl(mHorse.getImages()));
            tv_name.setText(mHorse.getName());
            tv_time.setText(mHorse.getAging() + mHorse.getAging_unit());
            tv_exp.setText(String.valueOf(mHorse.getNeed_exp()));
            // Concatenation with a String, so a price of 500 shows as 500金币.
            tv_price.setText(mHorse.getPrice() + "金币");
        }
    }

    /**
     * Uses tv_name as the sign that the views are injected; before that, only the field is stored
     * and afterOnCreate draws it.
     */
    public void setHorse(HorseListResponse.HorseItem item) {
        mHorse = item;
        if (tv_name != null) {
            Utils.showImage(getActivity(), iv_car, 150, 150, NetConfig.getImageUrl(mHorse.getImages()));
            tv_name.setText(mHorse.getName());
            tv_time.setText(mHorse.getAging() + mHorse.getAging_unit());
            tv_exp.setText(String.valueOf(mHorse.getNeed_exp()));
            tv_price.setText(mHorse.getPrice() + "金币");
        }
    }

    private void buy() {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // An empty field sends no bb_id parameter at all, rather than an empty one.
        String number = et_number.getText().toString();
        if (!CommonUtil.isEmpty(number)) {
            params.add("bb_id", number);
        }
        // The item id goes into the path, so id 12 gives horse/buy/12?.
        HttpUtils.getInstance().interfaceapi("horse/buy/" + mHorse.getId() + "?").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // The progress indicator is hidden on the failure callback here and again at the
                // end of the success callback.
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    ResponseResult responseResult = gson.fromJson(string, type);
                    // A null body or null api_code throws here and falls through to the catch,
                    // which shows 购买失败.
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        showToastShort("购买成功");
                        getUserInfo();
                        // Closing goes through mHandler, so cancel runs on the thread whose Looper
                        // the handler was bound to, whichever thread delivers this callback.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                    showToastShort("购买失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the dialog. Message 0 cancels the dialog, and other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    cancel();
                    break;
            }
        }
    };

    /**
     * Fetches the current user's details using the userid held in App after a successful purchase.
     * A network failure also sends message 0, so cancel is requested a second time. A success code
     * that saveUserInfo accepts is broadcast as App's user info object on the default EventBus;
     * other codes and parse errors are only dropped or logged.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();

                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        });
    }
}
