package tv.veltenix.androidapp.module.found.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.adapter.BaseGroupAdapter;
import tv.veltenix.androidapp.view.activity.WebViewActivity;
import tv.veltenix.androidapp.view.dialog.ShareOptionDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.found.FoundUser.*;

/** J25 and J26: the news list opening articles to share, the games opening with the user's token. */
@RunWith(HostRunner.class)
public class NewsAndGamesTest {
    private static final String HOST = System.getProperty("tv.veltenix.host");

    @Before
    public void setUp() {
        StubServer server = Host.server();
        server.reset();
        signIn(server, "10002");
    }

    @Test
    public void newsPagesByDateAndOpensAnArticleToShare() {
        Activity main = found();
        tap(main, R.id.tv_news);
        RecyclerView list = shown(main, R.id.rv_games);
        assertTrue(rows(list, 15));
        BaseGroupAdapter<?, ?, ?> news = (BaseGroupAdapter<?, ?, ?>) list.getAdapter();
        assertEquals(news.getHeaderId(0), news.getHeaderId(5));
        assertNotEquals(news.getHeaderId(5), news.getHeaderId(6));
        row(list, 14);
        pull(shown(main, R.id.pullView), false);
        assertTrue(rows(list, 17));
        touch((RecyclerView) shown(main, R.id.rv_tags), 1);
        assertTrue(rows(list, 2));
        assertEquals("布偶猫的饲养要点", text(row(list, 0), R.id.tv_name));

        row(list, 0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(HOST + "news/19.html", article.getStringExtra("url"));
        assertEquals("布偶猫的饲养要点", article.getStringExtra("sharetitle"));
        assertEquals(HOST + "static_data/news/19.jpg", article.getStringExtra("sharepic"));
        Activity page = Host.launch(article);
        assertEquals(HOST + "news/19.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(page, R.id.iv_share);
        assertTrue(dialog() instanceof ShareOptionDialog && dialog().isShowing());
    }

    @Test
    public void aGameOpensWithTheUsersToken() {
        Activity main = found();
        tap(main, R.id.tv_game);
        RecyclerView list = shown(main, R.id.rv_games);
        assertTrue(rows(list, 3));
        assertEquals("狗狗赛跑", text(row(list, 1), R.id.tv_name));
        assertEquals("56", text(row(list, 1), R.id.tv_num));
        row(list, 1).findViewById(R.id.tv_play).performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(HOST + "games/saipao.html?token=" + App.getApp().getUserInfo().getToken(), game.getStringExtra("url"));
        assertEquals("狗狗赛跑", game.getStringExtra("title"));
        Activity page = Host.launch(game);
        assertEquals(game.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
