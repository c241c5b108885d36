/*
 * Shows the app's version and, when the check row is clicked, asks the server whether a newer
 * build exists. The check first starts a background thread that deletes cached .apk files by
 * comparing their version-named file names with the current version, then sends a GET request with
 * action app_update. A success code stores the APK URL, the new version and the force flag in
 * fields, then posts message 0 to mHandler, which shows a confirm dialog. Confirming opens the APK
 * URL through an explorer intent, and cancelling a forced update exits the app. Two other rows
 * open WebViewActivity on fixed help pages.
 */
package tv.veltenix.androidapp.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.common.IntentUtil;
import library.mlibrary.util.common.SysUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.DIR;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.pojo.setting.AppUpdate;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.activity.WebViewActivity;
import tv.veltenix.androidapp.view.dialog.ConfirmDialog;

public class AboutActivity extends BaseActivity {

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.tv_version)
	private TextView tv_version;
	@Inject(R.id.check)
	private TextView check;
	@Inject(R.id.lianxi)
	private TextView lianxi;
	@Inject(R.id.tiaokuan)
	private TextView tiaokuan;
	
	/**
	 * Filled from the update response before the dialog is shown; openURL and downLoadApk read it,
	 * so neither works before a successful check.
	 */
	private String mApkUrl; 
	
	private ConfirmDialog mUpdateTip;
	
	/**
	 * Starts false and is set to true only when the response's version_must is exactly "1"; the
	 * dialog's cancel handler reads it.
	 */
	private boolean isForceUpDate = false;
	
	private String mUpdateVersion;
	private String mCurrentVersion;
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		lianxi.setOnClickListener(this);
		tiaokuan.setOnClickListener(this);
		check.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent i;
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.check:
			checkVersonUpdate();
			break;
		case R.id.tiaokuan:
			i =new Intent(this,WebViewActivity.class);
			i.putExtra("url", NetConfig.HOST+"iumobile_beibei/apis/help_page.php?id=4&type=new");
			i.putExtra("title", "服务条款");
			startActivity(i);
			break;
		case R.id.lianxi:
			i =new Intent(this,WebViewActivity.class);
			i.putExtra("url", NetConfig.HOST+"iumobile_beibei/apis/help_page.php?id=6&type=new");
			i.putExtra("title", "联系我们");
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Keeps only the text before the first underscore; a version name such as 2.3.1_beta
		// becomes 2.3.1, and a name without an underscore is kept whole. This value is also sent
		// as the version parameter and used to prune cached APKs.
		mCurrentVersion = CommonUtil.getVersionName(this).split("_")[0];
		tv_version.setText(mCurrentVersion);
	}
	
	/**
	 * The activity is built on the main thread, so this handler runs on the main looper, and the
	 * dialog is shown there whatever thread the HTTP callback uses.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showUpdateTip();
				break;
			
			default:
				break;
			}
		};
	};
	
	//检查更新
	private void checkVersonUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs alongside the update request without being waited on, and only touches
				// files in DIR.TEMP_APK.
				File dir = new File(DIR.TEMP_APK);
				if (dir.exists()) {
					File files[] = dir.listFiles();
					for (File file : files) {
						if (file.getName().contains(".apk")) {
							// A cached file is named by its version, so 2.4.0.apk yields 2.4.0 for
							// the comparison.
							String ver = file.getName().replace(".apk", "");
							int comparison = CommonUtil.compareVersionName(mCurrentVersion,ver);
							// A result of 1 or 0 from compareVersionName(current, fileVersion)
							// deletes the file; any other result keeps it for later reuse.
							if (comparison==1||comparison==0) {
								CommonUtil.deleteFile(file);
							}
						}
					}
				}
			}
		}).start();
		
		showBbProgress();
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.action("app_update");
		params.add("platform","android");
		params.add("version", mCurrentVersion);
		params.add("u", NetConfig.U);
		// The progress spinner shown just above is dismissed in both callbacks, so it never stays
		// up after the request ends.
		HttpUtils.getInstance().url(NetConfig.HOST+"iumobile/apis/index.php?").params(params).executeGet(new HttpUtils.HttpListener() {
			@Override
			public void onException(Throwable e) {
				dismissBbProgress();
			}
			
			@Override
			public void onHttpSuccess(String string) {
				dismissBbProgress();
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<AppUpdate>() {}.getType();
					AppUpdate responseResult=gson.fromJson(string,type);
					// A null code or an unparsable body throws inside the try and ends in the
					// failure toast. Any code other than the success code is reported as already
					// being on the latest version.
					if (responseResult.getCode().equals(NetConfig.CODE_SUCCESS)) {
						mApkUrl = responseResult.getUrl();
						mUpdateVersion = responseResult.getVersion();
						// Comparing the literal first makes a missing version_must count as not
						// forced.
						if ("1".equals(responseResult.getVersion_must())) {
							isForceUpDate = true;
						}
						foundUpdate();
					}else {
						showToastShort("当前是最新版本");
						
					}
				} catch (Exception e) {
					LogDebug.e(e);
					showToastShort("操作失败");
				}
			}
		});
	}
	
	/**
	 * Routes the result through mHandler instead of showing the dialog directly from the network
	 * callback.
	 */
	private void foundUpdate() {
		mHandler.sendEmptyMessage(0);
	}
	
	private void openURL() {
		startActivity(IntentUtil.getExplorerIntent(mApkUrl));
	}
	
	private void downLoadApk() {
		// Uses the same path that the download writes to, so a finished earlier download of this
		// version is installed without fetching it again.
		File file = new File(DIR.TEMP_APK+"/"+mUpdateVersion+".apk");
		if (file.exists()) {
			SysUtil.installApk(this, file.getPath());
		}else {
			HttpUtils.getInstance().loadFile(mApkUrl, new HttpUtils.HttpListener() {
				@Override
				public void onException(Throwable e) {
					super.onException(e);
				}
				
				@Override
				public void onResponseProgress(long progress, long total, boolean done) {
					// Worked example: 1 of 3 bytes gives about 33.33333, whose text is cut to five
					// characters, giving 33.33, while 12.5 stays whole.
					float per = ((float)progress)/total*100;
					String pers = String.valueOf(per);
					if (pers.length()>5) {
						pers = pers.substring(0,5);
					}
					showProgress("正在下载 "+pers+"%");
				}
				
				@Override
				public void onHttpSuccess(byte[] bytes) {
					showProgress("准备安装，请稍后");
					// Rebuilds the cache path from mUpdateVersion, so the saved file matches the
					// name checked before downloading.
					File file = new File(DIR.TEMP_APK+"/"+mUpdateVersion+".apk");
					try {
						CommonUtil.byte2File(bytes,file.getParent(),file.getName());
						dismissProgress();
						SysUtil.installApk(AboutActivity.this, file.getPath());
					} catch (IOException e) {
						LogDebug.e(e);
					}
				}
			});
		}
	}
	
	private void showUpdateTip() {
		// The dialog is built once and reused, so later checks only call show again.
		if (mUpdateTip == null) {
			mUpdateTip = new ConfirmDialog(this);
			mUpdateTip.setTitle("温馨提示");
			mUpdateTip.setTip("发现新版，是否更新？");
			mUpdateTip.setCancel("否");
			mUpdateTip.setConfirm("是");
			// Back and outside taps are disabled so the user must answer yes or no, which a forced
			// update relies on.
			mUpdateTip.setCancelable(false);
			mUpdateTip.setCanceledOnTouchOutside(false);
			mUpdateTip.setListener(new ConfirmDialog.Listener() {
				@Override
				public void onConfirm() {
					openURL();
				}
				
				@Override
				public void onCancel() {
					// A plain update simply closes the dialog, while a forced one closes the whole
					// application.
					if (isForceUpDate) {
						App.getApp().exitApplication();
					}
				}
			});
		}
		mUpdateTip.show();
	}
}
