/*
 * Shows a web page in a bottom-anchored dialog whose content panel takes 55% of the screen height.
 * The title and address live in fields. If setData runs before the views are injected, it only
 * stores them, and afterOnCreate later shows the title and loads the address. Once tv_title
 * exists, setData shows and loads directly. A progress indicator is shown before each load and
 * hidden when the page reports full progress or the dialog is dismissed.
 */
package tv.veltenix.androidapp.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;

import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.BaseDialog;

public class WebViewDialog extends BaseDialog{

    @Inject(R.id.webview)
    private WebView webView;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_share)
    private ImageView iv_share;

    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    private String url;
    private String title;

    public WebViewDialog(Context context) {
        super(context);
    }

    public WebViewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WebViewDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_webview);
        // Hides the progress indicator on dismissal, so it does not outlive a dialog closed while
        // a page is still loading.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissBbProgress();
            }
        });
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0, Gravity.BOTTOM);
        // Taps outside the window are ignored, so the back icon is the on-screen way to close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the title row keeps
        // its arrangement.
        iv_share.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Sets the panel to 55% of the screen height, truncated to an int: a 1920 px screen gives
        // 1056 px.
        parentLL.getLayoutParams().height = (int) (CommonUtil.getScreenHeight(getActivity()) * 0.55);
        // An empty title leaves whatever text the layout already shows.
        if (!CommonUtil.isEmpty(title)) {
            tv_title.setText(title);
        }
        // The clients and settings are installed before the first loadUrl, so that load already
        // uses them.
        initWebview();
        showBbProgress();
        webView.loadUrl(url);
    }

    public void setData(String title,String url){
        this.title = title;
        this.url = url;
        if(tv_title != null){
            tv_title.setText(title);
            // Blanks the view before the new load, so the previous page is not visible while the
            // next one arrives.
            webView.loadData("", "text/html", "UTF-8");
            showBbProgress();
            webView.loadUrl(url);
        }
    }

    private void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Navigation loads the requested address in this view and never hands the request
                // to an outside app.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate progress values are ignored; only full progress hides the
                // indicator.
                if (newProgress==100){
                    dismissBbProgress();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Fixes text zoom at 100 percent, so the system font scale does not resize page text.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
    }


}
