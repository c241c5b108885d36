/*
 * Hosts one web page inside the app: onGetIntent fills the fields, and initViews, share and
 * afterOnCreate all read them, so those fields must be set before the views are built. The share
 * icon appears only when a share title was passed, and its dialog is built from the same fields on
 * the first tap. Back presses, from the hardware key or the back icon, walk the WebView's history
 * before the activity closes.
 */
package tv.veltenix.androidapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.view.dialog.ShareOptionDialog;

/**
 * Shows the page of the "url" extra under the "title" extra; with a "sharetitle" extra (and
 * "sharepic") the page can be shared.
 */
public class WebViewActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.webview)
    private WebView webview;
    @Inject(R.id.iv_share)
    private ImageView iv_share;

    private String mUrl;
    private String mTitle;
    private String mShareTitle;
    private String mSharePic;
    private ShareOptionDialog mShareDialog;

    @Override
    protected void onGetIntent(Intent intent) {
        mUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");
        mShareTitle = intent.getStringExtra("sharetitle");
        mSharePic = intent.getStringExtra("sharepic");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initViews() {
        // JavaScript is turned on so that pages which build their content with scripts still
        // render.
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser, which also gives canGoBack a history to walk.
        webview.setWebViewClient(new WebViewClient());
        tv_title.setText(mTitle);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the title does not
        // shift when there is nothing to share.
        iv_share.setVisibility(CommonUtil.isEmpty(mShareTitle) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                share();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The URL is loaded only here, after the WebView has been configured, so the first page
        // already runs with JavaScript on and with the in-app client.
        webview.loadUrl(mUrl);
    }

    private void share() {
        // The dialog is built on the first tap and reused, so its content comes from the fields as
        // they are at that moment.
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            // With no "sharepic" extra, or an empty one, the image falls back to the logo path
            // resolved by NetConfig.getImageUrl.
            mShareDialog.setImage(new UMImage(this, CommonUtil.isEmpty(mSharePic) ? NetConfig.getImageUrl("img/logo.png") : mSharePic));
            mShareDialog.setTitle(mShareTitle);
            mShareDialog.setText(mTitle);
            mShareDialog.setTarget(mUrl);
            mShareDialog.setListener(new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    showToastShort("分享成功");
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    showToastShort("分享失败");
                }

                // A cancelled share shows nothing; only success and error raise a toast.
                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                }
            });
        }
        mShareDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Each press steps back one page in the WebView, and only from the first loaded page does
        // the activity close.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
