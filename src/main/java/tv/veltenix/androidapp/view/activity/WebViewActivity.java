package tv.veltenix.androidapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import library.mlibrary.util.inject.Inject;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseActivity;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.webview)
    private WebView webview;

    private String mUrl;
    private String mTitle;

    @Override
    protected void onGetIntent(Intent intent) {
        mUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initViews() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        tv_title.setText(mTitle);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        webview.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
