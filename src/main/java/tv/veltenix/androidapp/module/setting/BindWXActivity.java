/*
 * Binds a WeChat account to the current user. A click on the bind button asks UMShareAPI for the
 * WEIXIN user's platform info, replacing its processing dialogs with this activity's progress
 * dialogs. When that completes, the openid, screen_name, access_token and unionid values are
 * passed to the second bind overload. That overload posts them with type 4 to users/bind, saves
 * the returned user data and broadcasts it over EventBus. Errors and cancellation from the
 * platform request are ignored.
 */
package tv.veltenix.androidapp.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.Map;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.setting.BindResponse;
import tv.veltenix.androidapp.util.HttpUtils;

public class BindWXActivity extends BaseActivity {

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.tv_bind)
	private TextView tv_bind;
	
	/**
	 * Created lazily on the first bind and reused for later clicks.
	 */
	private UMShareAPI mUMShareAPI;
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_bindweixin);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_bind.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_bind:
			bind(SHARE_MEDIA.WEIXIN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		
	}
	
	private void bind(SHARE_MEDIA platform) {
		if (mUMShareAPI==null) {
			mUMShareAPI = UMShareAPI.get(this);
		}
		// Only a SINA request changes the redirect URL; the WEIXIN request from onClick leaves
		// Config.REDIRECT_URL unchanged.
		if (platform == SHARE_MEDIA.SINA) {
			Config.REDIRECT_URL = "http://www.weibo.com";
		}
		// Both dialogs are set before the request, so the UMShareAPI library shows this activity's
		// progress dialog while it works.
		Config.dialog = getProgressDialog("正在处理，请稍后");
		Config.wxdialog = getProgressDialog("正在处理，请稍后");
		mUMShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
				// Only a WEIXIN result is forwarded to the server; any other platform's result is
				// dropped.
				switch (platform) {
				case WEIXIN:
					// Values missing from the map arrive as null and are added to the request as
					// they are.
					bind("4", map.get("openid"), map.get("screen_name"), map.get("access_token"), map.get("unionid"));
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
			}
		});
	}
	
	/**
	 * The parameter names map one to one onto the server fields, with unionid sent as other. The
	 * type argument is not used inside the callback, where the local type refers to the Gson
	 * token.
	 */
	private void bind(final String type,String openid,String external_name,String token,String unionid) {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("type", type);
		params.add("external_uid", openid);
		params.add("external_name", external_name);
		params.add("token",token);
		params.add("other",unionid);
		HttpUtils.getInstance().interfaceapi("users/bind?").params(params).executePost(new HttpUtils.HttpListener() {
			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}
			
			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BindResponse>() {}.getType();
					BindResponse responseResult=gson.fromJson(string,type);
					if (responseResult.getApi_code().equals(NetConfig.CODE_SUCCESS)) {
						// As in the mobile bind, the EventBus broadcast depends on saveUserInfo
						// returning true. Unlike that screen, this one stays open after success.
						if (saveUserInfo(responseResult.getData())) {
							EventBus.getDefault().post(App.getApp().getUserInfo());
						}
						showToastShort("绑定微信成功");
					}else {
						showToastShort(responseResult.getApi_msg());
					}
				} catch (Exception e) {
					// A parse failure is only logged, and no toast is shown.
					LogDebug.e(e);
				}
			}
		});
	}
}
