/*
 * Binds a mobile number to the account in two steps. sendCode posts the number to users/code,
 * disables the send button while the request runs, and on a success code posts to mHandler, which
 * starts a 60-second countdown on that button. bind posts type 1 with the number as both external
 * uid and name and the typed code as token to users/bind. On success it saves the returned user
 * data, broadcasts the user info over EventBus if the save succeeded, and closes the screen.
 * onDestroy cancels any running countdown.
 */
package tv.veltenix.androidapp.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.util.timecount.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.ResponseResult;
import tv.veltenix.androidapp.pojo.setting.BindResponse;
import tv.veltenix.androidapp.util.HttpUtils;

public class BindMobileActivity extends BaseActivity {

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.tv_bind)
	private TextView tv_bind;
	@Inject(R.id.tv_sendcode)
	private TextView tv_sendcode;
	@Inject(R.id.et_mobile)
	private EditText et_mobile;
	@Inject(R.id.et_code)
	private EditText et_code;
	
	
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_bindmobile);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_bind.setOnClickListener(this);
		tv_sendcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_sendcode:
			sendCode();
			break;
		case R.id.tv_bind:
			bind();
			break;
		default:
			break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not keep updating tv_sendcode after the activity is gone.
		if (task != null) {
			task.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Set only by mHandler; stays null until a code has been sent successfully.
	 */
	private BtnTask task;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message creates a fresh 60,000 ms timer with 1,000 ms ticks. It is started from
			// the main looper because the activity, and so this handler, is created on the main
			// thread.
			task = new BtnTask(60000,1000);
			task.start();
		}
	};
	
	private void sendCode() {
		final String mobile = et_mobile.getText().toString();
		// An empty number is stopped here, before any request is made or the button is disabled.
		if (CommonUtil.isEmpty(mobile)) {
			showToastShort("请输入手机号");
		}else {
			HttpUtils.RequestParam params = new HttpUtils.RequestParam();
			params.add("mobile",mobile);
			// Disabled before the request so a second tap cannot send another code while this one
			// is pending. Every failure path below enables it again, and on success it stays
			// disabled through the countdown.
			tv_sendcode.setEnabled(false);
			HttpUtils.getInstance().interfaceapi("users/code?").params(params).executePost(new HttpUtils.HttpListener() {
				@Override
				public void onException(Throwable e) {
					showToastShort("网络异常");
					tv_sendcode.setEnabled(true);
				}
				
				@Override
				public void onHttpSuccess(String string) {
					try {
						Gson gson = new Gson();
						ResponseResult responseResult=gson.fromJson(string,ResponseResult.class);
						if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
							showToastShort("验证码已发送，请注意查收");
							// Hands off to mHandler so the countdown starts on the main looper,
							// not on whatever thread calls this listener.
							mHandler.sendEmptyMessage(0);
						}else {
							showToastShort(responseResult.getApi_msg());
							tv_sendcode.setEnabled(true);
						}
						
					} catch (Exception e) {
						LogDebug.e(e);
						showToastShort("操作失败");
						tv_sendcode.setEnabled(true);
					}
				}
			});
		}
	}
	
	private void bind() {
		String mobile = et_mobile.getText().toString();
		if (CommonUtil.isEmpty(mobile)) {
			showToastShort("请输入手机号");
		}else {
			String code = et_code.getText().toString();
			// Both fields must be filled before the request. The number is checked first, so with
			// both empty only the number prompt appears.
			if (CommonUtil.isEmpty(code)) {
				showToastShort("请输入验证码");
			}else {
				showBbProgress();
				HttpUtils.RequestParam params = new HttpUtils.RequestParam();
				params.add("type", "1");
				params.add("external_uid", mobile);
				params.add("external_name", mobile);
				params.add("token",code);
				HttpUtils.getInstance().interfaceapi("users/bind?").params(params).executePost(new HttpUtils.HttpListener() {
					@Override
					public void onException(Throwable e) {
						showToastShort("网络异常");
						dismissBbProgress();
					}
					
					@Override
					public void onHttpSuccess(String string) {
						try {
							Gson gson = new Gson();
							Type type = new TypeToken<BindResponse>() {}.getType();
							BindResponse responseResult=gson.fromJson(string,type);
							if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
								// The EventBus broadcast depends on saveUserInfo returning true,
								// but the success toast and finish happen either way.
								if (saveUserInfo(responseResult.getData())) {
									EventBus.getDefault().post(App.getApp().getUserInfo());
								}
								showToastShort("绑定手机成功");
								finish();
							}else {
								showToastShort(responseResult.getApi_msg());
							}
						} catch (Exception e) {
							// A parse failure is only logged; no toast is shown, and the progress
							// dismissal below still runs.
							LogDebug.e(e);
						}
						// Placed after the try/catch so the spinner is dismissed for success,
						// server error and parse failure alike.
						dismissBbProgress();
					}
				});
			}
		}
	}
	
	private class BtnTask extends CountDownTimer {

		public BtnTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onStart() {
			// Disables the button again when the countdown starts, keeping it locked for the full
			// countdown.
			tv_sendcode.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds, so 59,500 ms remaining is shown as 59.
			tv_sendcode.setText(millisUntilFinished/1000+"秒");
		}

		@Override
		public void onFinish() {
			// Only here, when the countdown ends, is the button usable again and relabelled for a
			// new request.
			tv_sendcode.setEnabled(true);
			tv_sendcode.setText("重新获取");
		}
	}
}
