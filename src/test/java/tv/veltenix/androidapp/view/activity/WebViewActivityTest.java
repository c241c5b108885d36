/*
 * Drives WebViewActivity under Robolectric against the stub host. One test opens the clause page
 * from PreLoginActivity and checks the loaded URL, the title, the hidden share icon and that the
 * URL answers 200. The other test starts the activity with url, title and sharetitle extras, then
 * shares to WeChat through the dialog.
 */
package tv.veltenix.androidapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubhost.Host;
import stubhost.HostRunner;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.module.login.PreLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages, with sharing where a share title is given. */
@RunWith(HostRunner.class)
public class WebViewActivityTest {

    @Test
    public void clausePageIsShownFromTheLoginChooserWithoutSharing() throws Exception {
        Host.server();
        Activity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        preLogin.findViewById(R.id.login_tv_clause).performClick();
        Activity page = Host.follow(preLogin);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page must be loaded from the host named by the tv.veltenix.host system property,
        // under the help page path.
        assertTrue(url, url.startsWith(System.getProperty("tv.veltenix.host") + "iumobile_beibei/apis/help_page.php"));
        assertEquals("恋狗服务和隐私条款", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Without a share title the icon must be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_share).getVisibility());
        // A real request to the URL checks that the host serves the page, not only that the
        // WebView was asked to load it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void pageWithAShareTitleCanBeShared() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", System.getProperty("tv.veltenix.host") + "news/1.html")
                .putExtra("title", "新闻")
                .putExtra("sharetitle", "今日新闻");
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        // The success toast is not shown at once, so the test polls for it for up to 3 s.
        assertTrue(Host.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }
}
