/*
 * Runs an identity verification form: the user enters name, mobile, an SMS code, an ID card number
 * and a job, then picks two photos. Each text edit and each photo pick re-runs checkSubmit, which
 * keeps the submit button enabled only while every field and both photo paths are filled and the
 * ID number validates. Requesting a code posts the mobile number and, on success, starts a
 * 60-second countdown on the send button through mHandler. Submitting uploads the form and photos,
 * then on success fetches the user's details, saves them, broadcasts them on EventBus and closes
 * the screen.
 */
package tv.veltenix.androidapp.module.personal.verify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.IdcardUtils;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.base.BaseDialog;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.util.Utils;

/**
 * 身份验证
 */
public class IdentityActivity extends BaseActivity implements
        TextWatcher {

    @Inject(value = R.id.iv_back)
    private ImageView iv_back;

    @Inject(value = R.id.pullView)
    private PullLayout pullView;

    @Inject(value = R.id.tv_example)
    private TextView tv_example;

    @Inject(value = R.id.et_name)
    private EditText et_name;
    @Inject(value = R.id.et_mobile)
    private EditText et_mobile;
    @Inject(value = R.id.et_code)
    private EditText et_code;
    @Inject(value = R.id.tv_sendcode)
    private TextView tv_sendcode;
    @Inject(value = R.id.et_identify)
    private EditText et_identify;
    @Inject(value = R.id.et_job)
    private EditText et_job;

    @Inject(value = R.id.iv_id_1)
    private ImageView iv_id_1;
    @Inject(value = R.id.iv_id_2)
    private ImageView iv_id_2;

    @Inject(value = R.id.tv_submit)
    private TextView tv_submit;

    private ExampleDialog mExampleDialog;

    private BtnTask task;

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the main
     * looper whichever thread sends the message. Any message starts a fresh 60 s countdown ticking
     * every 1 s.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            task = new BtnTask(60 * 1000, 1000);
            task.start();
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so it stops updating the send button once the screen is
        // gone.
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identify);
    }

    @Override
    protected void initViews() {
        // Each photo slot is a third of the screen width with a 3:2 aspect ratio. With integer
        // division, a 1080 px screen gives 360 wide and 360 / 3 * 2 = 240 high; a 1000 px screen
        // gives 333 and 111 * 2 = 222.
        int width = CommonUtil.getDisplayMetrics(this).widthPixels / 3;
        iv_id_1.getLayoutParams().width = width;
        iv_id_1.getLayoutParams().height = width / 3 * 2;
        iv_id_2.getLayoutParams().width = width;
        iv_id_2.getLayoutParams().height = width / 3 * 2;
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_example.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        iv_id_1.setOnClickListener(this);
        iv_id_2.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // All five text fields share this activity as watcher, so any edit re-evaluates the submit
        // button.
        et_code.addTextChangedListener(this);
        et_identify.addTextChangedListener(this);
        et_job.addTextChangedListener(this);
        et_mobile.addTextChangedListener(this);
        et_name.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including edits that clear a field, so the button can be disabled
        // again.
        checkSubmit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendCode();
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.tv_example:
                showExample();
                break;
            // 手持证件
            case R.id.iv_id_1:
                choosePhoto1();
                break;
            case R.id.iv_id_2:
                choosePhoto2();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both pull header and footer are disabled, so the pull layout never shows its refresh or
        // load-more areas on this screen.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
    }


    /**
     * Disables the button first and re-enables it only when every check passes. An empty field or
     * a missing photo leaves it disabled with no message. A filled form with an ID number that
     * fails validateCard sets an error on that field and also leaves it disabled.
     */
    private void checkSubmit() {
        tv_submit.setEnabled(false);
        if (!CommonUtil.isEmpty(et_name.getText().toString()) &&
                !CommonUtil.isEmpty(et_mobile.getText().toString()) &&
                !CommonUtil.isEmpty(et_code.getText().toString()) &&
                !CommonUtil.isEmpty(et_identify.getText().toString()) &&
                !CommonUtil.isEmpty(et_job.getText().toString()) &&
                !CommonUtil.isEmpty(photo_1) &&
                !CommonUtil.isEmpty(photo_2)) {

            if (!IdcardUtils.validateCard(et_identify.getText().toString())) {
                et_identify.setError("身份证号格式不正确");
            } else {
                tv_submit.setEnabled(true);
            }
        }
    }


    /**
     * Drives the send button: it is disabled while counting and shows the whole seconds left.
     */
    private class BtnTask extends CountDownTimer {

        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,500 ms left shows "59秒".
            long time = millisUntilFinished / 1000;
            tv_sendcode.setText(String.valueOf(time) + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and switches its text to the retry label.
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }

    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        // Returns early with a prompt when no mobile number is entered, so no request is sent.
        if (CommonUtil.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("mobile", mobile);

        HttpUtils.getInstance().interfaceapi("users/code?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String str) {
                        try {
                            Gson gson = new Gson();
                            ResponseResult result = gson.fromJson(str, ResponseResult.class);

                            // Only a success code starts the countdown; any other code shows the
                            // server's message and leaves the button usable. A parse failure or
                            // missing field lands in the catch block below.
                            if (result.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                showToastShort("验证码已发送，请注意查收");
                                // Goes through mHandler so the countdown is created and started on
                                // the main looper.
                                mHandler.sendEmptyMessage(0);
                            } else {
                                showToastShort(result.getApi_msg());
                            }

                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("操作失败");
                        }
                    }
                });
    }

    private void showExample() {
        // Created once on first use and reused for later taps.
        if (mExampleDialog == null) {
            mExampleDialog = new ExampleDialog(this);
        }
        mExampleDialog.show();
    }

    /**
     * Request codes passed to the photo picker; onActivityResult uses them to decide which slot
     * the returned image fills.
     */
    private static final int PHOTO_1 = 0;
    private static final int PHOTO_2 = 1;

    private void choosePhoto1() {
        SysUtil.choosePhoto(this, PHOTO_1);
    }

    private void choosePhoto2() {
        SysUtil.choosePhoto(this, PHOTO_2);
    }

    /**
     * File paths of the chosen images, null until a pick succeeds. checkSubmit requires both to be
     * non-empty before submit can be pressed.
     */
    private String photo_1;
    private String photo_2;

    private void submit() {
        showProgress("正在提交信息");
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("name", et_name.getText().toString());
        params.add("phone", et_mobile.getText().toString());
        // The SMS code entered by the user is sent under the "token" key.
        params.add("token", et_code.getText().toString());
        params.add("id_card_no", et_identify.getText().toString());
        params.add("job_desc", et_job.getText().toString());
        // Builds File objects straight from the stored paths, which checkSubmit has required to be
        // non-empty.
        params.add("id_hand_pic", new File(photo_1));
        params.add("id_pic", new File(photo_2));

        HttpUtils.getInstance().interfaceapi("userVerify?")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                        dismissProgress();
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onRequestProgress(long sendBytes, long allBytes, boolean over) {
                        // Percentage of bytes sent. For example, 123,456,789 of 1,000,000,000
                        // gives 12.345679, cut to the first five characters "12.34"; 100.0 stays
                        // "100.0".
                        float per = (sendBytes / (float) allBytes) * 100;
                        String pers = String.valueOf(per);
                        if (pers.length() > 5) {
                            pers = pers.substring(0, 5);
                        }
                        // Calls showProgress again on each update, so the progress text tracks the
                        // upload.
                        showProgress("正在提交信息 " + pers + "%");
                    }

                    @Override
                    public void onHttpSuccess(String str) {
                        // The progress indicator is dismissed before parsing, so it closes whether
                        // parsing succeeds or throws.
                        dismissProgress();
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResponseResult>() {
                            }.getType();
                            ResponseResult resInfo = gson.fromJson(str, type);

                            if (resInfo.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                showToastShort("提交信息成功");
                                // The screen is closed only after this detail refresh. On a
                                // failure code or parse error the form stays open with its inputs
                                // so the user can retry.
                                getUserInfo();
                            } else {
                                showToastShort(resInfo.getApi_msg());
                            }

                        } catch (Exception e) {
                            LogDebug.e(e);
                            showToastShort("提交信息失败");
                        }
                    }
                });
    }

    private void getUserInfo() {
        // Uses the current user's id from the application's stored user info to build the detail
        // URL.
        HttpUtils.getInstance().interfaceapi("users/detail/" + App.getApp().getUserInfo().getUserid() + "?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                        // A network failure here still closes the screen; the verification itself
                        // was already accepted.
                        finish();
                    }

                    @Override
                    public void onHttpSuccess(String str) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserDetailResponse>() {
                            }.getType();

                            UserDetailResponse resInfo = gson.fromJson(str, type);
                            if (resInfo.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
                                // The stored user info is broadcast only when saveUserInfo returns
                                // true. The object posted is the one read back from App after
                                // saving.
                                if (saveUserInfo(resInfo)) {
                                    EventBus.getDefault().post(App.getApp().getUserInfo());
                                }

                            } else {
                                showToastShort("" + resInfo.getApi_msg());
                            }

                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                        // Reached after success, a failure code or a parse exception, so every
                        // response path closes the screen.
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, leaving any earlier photo path and preview in
        // place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_1:
                    // Resolves the returned content URI to a file path, which submit later wraps
                    // in a File.
                    photo_1 = SysUtil.getRealpathFromUri(this, data.getData());
                    Utils.showImage(this, iv_id_1, 150, 150, photo_1);
                    // Re-checks after a photo arrives because choosing an image fires no
                    // text-change event.
                    checkSubmit();
                    break;
                case PHOTO_2:
                    photo_2 = SysUtil.getRealpathFromUri(this, data.getData());
                    Utils.showImage(this, iv_id_2, 150, 150, photo_2);
                    checkSubmit();
                    break;
            }
        }
    }


    /**
     * Shows a static example layout when the user taps the example link. It defines no listeners
     * or behaviour beyond its layout, window size and animation.
     */
    private class ExampleDialog extends BaseDialog {

        public ExampleDialog(Context context) {
            super(context);
        }

        public ExampleDialog(Context context, int theme) {
            super(context, theme);
        }

        protected ExampleDialog(Context context, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onSetContentView() {
            setContentView(R.layout.dialog_identify_example);
        }

        @Override
        protected void initViews() {
            // Window size and animation style are applied while the dialog's views are
            // initialised.
            initWindow(0.8f, 0);
            setAnimate(R.style.animatedialog);
        }

        @Override
        protected void onSetListener() {

        }

        @Override
        protected void afterOnCreate(Bundle savedInstanceState) {

        }

    }

}
