/*
 * Drives the Found tab end to end under a Robolectric host, against an in-process stub server.
 * Each test opens screens and taps, types, touches and pulls through the small helpers at the
 * bottom. It then checks both what the UI shows and the rows the server stored. setUp resets the
 * server state and signs user 10002 in before every test, so each test may create, like and delete
 * rows on a fresh store. UI steps are followed by Host.pass or Host.waitFor because server answers
 * arrive asynchronously. Reads and direct edits of the server tables hold the state's lock.
 */
package tv.veltenix.androidapp.module.found;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.State;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.base.adapter.BaseGroupAdapter;
import tv.veltenix.androidapp.module.found.dynamic.DynamicDetailActivity;
import tv.veltenix.androidapp.module.found.dynamic.DynamicListActivity;
import tv.veltenix.androidapp.module.found.dynamic.GoodDetailActivity;
import tv.veltenix.androidapp.module.found.dynamic.PublishGoodActivity;
import tv.veltenix.androidapp.module.found.dynamic.PublishVideoActivity;
import tv.veltenix.androidapp.module.found.dynamic.VideoDetailActivity;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.personal.mine.MyGoodActivity;
import tv.veltenix.androidapp.view.dialog.BbProgressDialog;
import tv.veltenix.androidapp.view.activity.LargePhotoActivity;
import tv.veltenix.androidapp.view.dialog.DynamicTagChooseDialog;
import tv.veltenix.androidapp.view.dialog.ShareOptionDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Found tab: trade, showcase and video posts, news, games, the shop. */
@RunWith(HostRunner.class)
public class FoundTest {
    /**
     * Base URL of the stub server, read from a system property; expected URLs are formed by plain
     * concatenation, as in HOST + "news/19.html", with no separator added.
     */
    private static final String HOST = System.getProperty("tv.veltenix.host");
    /**
     * Seconds in a day (86400), not milliseconds, because the server's expiry fields are compared
     * against System.currentTimeMillis() / 1000.
     */
    private static final long DAY = 24 * 3600;
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // The reset comes before signIn, so the token signIn registers lives in the fresh state.
        server.reset();
        signIn(server, "10002");
    }

    /**
     * Likes the open post, then comments on it. Precondition: user 10002 has not liked the post
     * yet, since the like button toggles; a second tap unlikes and shows another toast.
     */
    private void likeAndComment(Activity detail, String id, String comment) {
        tap(detail, R.id.iv_like);
        assertTrue(toastSays("点赞成功"));
        // Counts only likes by the signed-in user, so other users' likes on the same post don't
        // change the expected 1.
        assertEquals(1, stored("post_likes", "post", id).stream().filter(l -> "10002".equals(l.get("user"))).count());
        type(detail, R.id.et_comment, comment);
        tap(detail, R.id.tv_publish);
        // The input being cleared shows the app accepted the comment; the new row reaches the list
        // later, hence the wait below.
        assertEquals("", text(detail, R.id.et_comment));
        RecyclerView comments = shown(detail, R.id.rv_comments);
        // The newest comment is expected at position 0.
        assertTrue(Host.waitFor(() -> comments.getAdapter().getItemCount() > 0
                && comment.equals(text(row(comments, 0), R.id.tv_comment)), 5000));
    }

    @Test
    public void tradeListPagesAndSwitchesCategoryThenAPostIsLikedAndCommented() {
        Activity screen = open(DynamicListActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_dynamic);
        // The first page holds 15 trade posts; loading more adds 3, for 18.
        assertTrue(rows(list, 15));
        // Scrolls to the last row so the pull-up below happens at the list's end, where it loads
        // more.
        row(list, 14);
        pull(screen, false);
        assertTrue(rows(list, 18));
        // A touch rather than a click, because the tag list hears item taps from touch events; tag
        // 1 narrows the list to 3 posts, and a refresh keeps 3.
        touch((RecyclerView) screen.findViewById(R.id.rv_tags), 1);
        assertTrue(rows(list, 3));
        pull(screen, true);
        assertTrue(rows(list, 3));
        assertEquals("布偶猫找新家，亲人不挠人", text(row(list, 1), R.id.tv_name));
        // Post 19 starts with one like from another user; after liking, both the detail and the
        // list row read "2", so the list follows the detail.
        assertEquals("1", text(row(list, 1), R.id.tv_num));
        tap(row(list, 1));
        Activity detail = Host.follow(screen);
        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        assertTrue(rows(comments, 1));
        assertTrue(rows((RecyclerView) detail.findViewById(R.id.rv_liker), 1));
        likeAndComment(detail, "19", "还在吗？");
        assertEquals("2", text(detail, R.id.tv_likenum));
        assertEquals("2", text(row(list, 1), R.id.tv_num));
        // Row 1 is a seeded comment by another user and row 0 the one just posted. Because
        // dialog() may return an older dialog, the check also needs it to be showing.
        row(comments, 1).performLongClick();
        assertFalse("no delete offered on another's comment", dialog() != null && dialog().isShowing());
        row(comments, 0).performLongClick();
        tapDialog(R.id.tv_confirm);
        assertTrue(toastSays("删除成功"));
        assertTrue(rows(comments, 1));
        assertTrue(stored("post_comments", "content", "还在吗？").isEmpty());
        // A second tap on the like button unlikes, taking the count back from 2 to 1.
        tap(detail, R.id.iv_like);
        assertTrue(toastSays("取消点赞"));
        assertEquals("1", text(detail, R.id.tv_likenum));
        // Tapping the post's picture starts the large-photo screen with the post's 2 image URLs in
        // "list"; launching it must not close it.
        tap(detail.findViewById(R.id.cb_pic).findViewById(R.id.iv_photo));
        Intent large = shadowOf(detail).getNextStartedActivity();
        assertEquals(2, large.getStringArrayListExtra("list").size());
        assertFalse(Host.launch(large).isFinishing());
    }

    @Test
    public void largePhotoOpenedWithoutAListOrAPhotoShowsNone() {
        // Only an empty "photo" extra and no "list" extra; the screen must still stay open.
        Activity large = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LargePhotoActivity.class).putExtra("photo", ""));
        assertFalse(large.isFinishing());
    }

    @Test
    public void tradePostPublishedAfterTheFormIsFilledWithCameraAndAlbumPhotos() throws Exception {
        Activity main = found(R.id.tv_dynamic);
        tap(main, R.id.iv_publish);
        Activity publish = Host.follow(main);
        // Each step fills one more field than the one before, so the prompts give the check order.
        // Step 0 has no text, step 1 adds text, step 2 adds price and step 3 adds a category. Step
        // 3 still lacks a photo.
        String[] asked = {"请输入交易内容", "请输入价格", "请选择分类", "选择一张照片吧"};
        for (int step = 0; step < asked.length; step++) {
            type(publish, R.id.et_text, step > 0 ? "出售萨摩耶" : "");
            type(publish, R.id.et_price, step > 1 ? "2000" : "");
            if (step == 3) {
                chooseFirstTag(publish);
            }
            tap(publish, R.id.tv_submit);
            assertTrue(toastSays(asked[step]));
        }
        RecyclerView photos = publish.findViewById(R.id.rv_photo);
        // The camera photo fills add cell 0, leaving photo plus add cell, 2 rows; the album pick
        // through add cell 1 then makes 3.
        File photo = takePhoto(publish, photos, 0);
        File album = Host.gallery();
        assertTrue(rows(photos, 2));
        touch(photos, 1);
        tapDialog(R.id.tv_dcim);
        // Robolectric records the started intent instead of running it, so the picker is launched
        // by hand and its result fed back at 159.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        // Granted before the picker opens, since it reads the device's images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Activity picker = Host.launch(pick);
        // The picture grid is the first child of the picker's frame layout and lists 2 pictures.
        RecyclerView pictures = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.framelayout)).getChildAt(0);
        assertTrue(rows(pictures, 2));
        tap(row(pictures, 0));
        tap(picker, R.id.tv_ok);
        shadowOf(publish).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(rows(photos, 3));
        tap(publish, R.id.tv_submit);
        assertTrue(Host.waitFor(publish::isFinishing, 5000));
        // cateid "1" comes from choosing the first tag. imgs keeps the grid's order: the camera
        // photo first, the album picture second.
        Map<String, Object> post = stored("posts", "content", "出售萨摩耶").get(0);
        assertEquals("2000", post.get("price"));
        assertEquals("1", post.get("cateid"));
        List<?> imgs = (List<?>) post.get("imgs");
        // server.uploads maps each stored image path to the uploaded bytes, so the file's bytes
        // must match exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.uploads.get(imgs.get(0)));
        assertArrayEquals(Files.readAllBytes(album.toPath()), server.uploads.get(imgs.get(1)));
        RecyclerView list = shown(main, R.id.rv_dynamic);
        // After publishing, the main trade list reloads with the new post on top.
        assertTrue(Host.waitFor(() -> "出售萨摩耶".equals(text(row(list, 0), R.id.tv_name)), 5000));
    }

    @Test
    public void showcasePostPublishedFromPlusThenLikedRecommendedCommentedDeleted() throws Exception {
        Activity main = open(MainActivity.class);
        tap(main, R.id.iv_plus);
        // The plus button's menu entry opens the showcase form, whose grid starts with only the
        // add cell.
        tapDialog(R.id.zhanshiLL);
        Activity publish = Host.follow(main);
        RecyclerView photos = publish.findViewById(R.id.rv_photo);
        assertTrue(rows(photos, 1));
        File photo = takePhoto(publish, photos, 0);
        type(publish, R.id.et_text, "新买的狗窝");
        chooseFirstTag(publish);
        tap(publish, R.id.tv_submit);
        assertTrue(Host.waitFor(publish::isFinishing, 5000));
        Map<String, Object> post = stored("posts", "content", "新买的狗窝").get(0);
        // Showcase posts are stored with kind "2".
        assertEquals("2", State.text(post.get("kind")));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.uploads.get(((List<?>) post.get("imgs")).get(0)));
        Activity mine = open(MyGoodActivity.class);
        RecyclerView list = mine.findViewById(R.id.rv_dynamic);
        // The user's showcase list shows one earlier post plus the new one, newest first.
        assertTrue(rows(list, 2));
        assertEquals("新买的狗窝", text(row(list, 0), R.id.tv_content));
        // The hot toggle flips the row's label and sets ishot to "1". The post map is the server's
        // own row, as stored returns live rows, so it shows the change without a new query.
        tap(row(list, 0).findViewById(R.id.tv_hot));
        assertTrue(Host.waitFor(() -> "取消推荐".equals(text(row(list, 0), R.id.tv_hot)), 5000));
        assertEquals("1", post.get("ishot"));
        tap(row(list, 0));
        Activity detail = Host.follow(mine);
        likeAndComment(detail, State.text(post.get("id")), "真好看");
        // The comment and like counts on the list row update once the detail is left open in the
        // background; this wait is longer, at 15 s.
        assertTrue(Host.waitFor(() -> "1".equals(text(row(list, 0), R.id.tv_comment))
                && "1".equals(text(row(list, 0), R.id.tv_zan)), 15000));
        tap(detail, R.id.iv_back);
        // The row's more button offers a delete; after confirming, the list drops to 1 row and the
        // server row is gone.
        tap(row(list, 0).findViewById(R.id.iv_more));
        tapDialog(R.id.tv_confirm);
        assertTrue(toastSays("删除成功"));
        assertTrue(rows(list, 1));
        assertTrue(stored("posts", "content", "新买的狗窝").isEmpty());
    }

    @Test
    public void videoRecordedUploadedPublishedThenLikedCommentedAndPlayed() throws Exception {
        Activity main = found(R.id.tv_video);
        RecyclerView list = shown(main, R.id.rv_dynamic);
        // The video tab first lists 14 seeded posts.
        assertTrue(rows(list, 14));
        tap(main, R.id.iv_plus);
        tapDialog(R.id.videoLL);
        // Grants each permission request in turn, letting 50 ms pass so the app can raise the next
        // one, until none is pending.
        while (Host.answerPermission(main, true)) {
            Host.pass(50);
        }
        Activity record = Host.follow(main);
        tap(record, R.id.iv_start);
        // Records for 3 s of host time; stopping opens the publish form with the file path in
        // "picpath".
        Host.pass(3000);
        tap(record, R.id.stopRL);
        Activity publish = Host.follow(record);
        File video = new File(publish.getIntent().getStringExtra("picpath"));
        tap(publish, R.id.tv_submit);
        // Without text, the form refuses before any upload.
        assertTrue(toastSays("请输入动态内容"));
        type(publish, R.id.et_text, "我的第一个视频");
        tap(publish, R.id.tv_submit);
        assertTrue(Host.waitFor(publish::isFinishing, 10000));
        // Uploaded videos are stored under this fixed prefix plus the file name; the play intent
        // must carry HOST plus the same key (239).
        String key = "lgwz/static_data/uploaddata/photo3/" + video.getName();
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.uploads.get(key));
        assertTrue(Host.waitFor(() -> "我的第一个视频".equals(text(row(list, 0), R.id.tv_content)), 5000));
        tap(row(list, 0));
        Activity detail = Host.follow(main);
        likeAndComment(detail, State.text(stored("posts", "content", "我的第一个视频").get(0).get("id")), "好可爱");
        // A fresh post has no earlier likes, so one like reads "1".
        assertEquals("1", text(detail, R.id.tv_likenum));
        tap(detail, R.id.videoRL);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(HOST + key, play.getStringExtra("videopath"));
        assertFalse(Host.launch(play).isFinishing());
    }

    @Test
    public void newsPagedByDateOpensAnArticleToShare() {
        Activity main = found(R.id.tv_news);
        RecyclerView list = shown(main, R.id.rv_games);
        assertTrue(rows(list, 15));
        BaseGroupAdapter<?, ?, ?> news = (BaseGroupAdapter<?, ?, ?>) list.getAdapter();
        // Header ids group the news by date: rows 0 to 5 share a header, and row 6 starts the
        // next.
        assertEquals(news.getHeaderId(0), news.getHeaderId(5));
        assertNotEquals(news.getHeaderId(5), news.getHeaderId(6));
        row(list, 14);
        pull(main, false);
        // Loading more adds 2 items, for 17; tag 1 then narrows the list to 2.
        assertTrue(rows(list, 17));
        touch((RecyclerView) shown(main, R.id.rv_tags), 1);
        assertTrue(rows(list, 2));
        tap(row(list, 0));
        Intent article = shadowOf(main).getNextStartedActivity();
        // Tapping an item starts the article page with share title and picture extras; the page's
        // WebView loads HOST + "news/19.html".
        assertEquals("布偶猫的饲养要点", article.getStringExtra("sharetitle"));
        assertEquals(HOST + "static_data/news/19.jpg", article.getStringExtra("sharepic"));
        Activity page = Host.launch(article);
        assertEquals(HOST + "news/19.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(page, R.id.iv_share);
        // instanceof is false on null, so this is also safe when no dialog was ever shown.
        assertTrue(dialog() instanceof ShareOptionDialog && dialog().isShowing());
    }

    @Test
    public void aGameOpensWithTheUsersToken() {
        Activity main = found(R.id.tv_game);
        RecyclerView list = shown(main, R.id.rv_games);
        // Three games are listed; row 1's play button starts a web page whose URL ends in the
        // signed-in user's token.
        assertTrue(rows(list, 3));
        tap(row(list, 1).findViewById(R.id.tv_play));
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals("狗狗赛跑", game.getStringExtra("title"));
        WebView page = Host.launch(game).findViewById(R.id.webview);
        assertEquals(HOST + "games/saipao.html?token=" + App.getApp().getUserInfo().getToken(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aDeletedCommentThenLoadMoreShowsEachCommentOnce() {
        // Seeds 16 comments by user 10002 on post 19, which already has 1. The 17 comments fill a
        // first page of 15. After one is deleted, the page still shows 15. Loading more must then
        // give 16, that is 17 − 1, each shown once.
        synchronized (server.state) {
            for (int i = 0; i < 16; i++) {
                Map<String, Object> comment = new LinkedHashMap<>();
                // nextId keeps the seeded ids from clashing with ones the server assigns later.
                comment.put("id", String.valueOf(server.state.nextId("post_comments")));
                comment.put("post", "19");
                comment.put("user", "10002");
                comment.put("content", "评论" + i);
                // Epoch seconds, like the server's own timestamps.
                comment.put("created_at", System.currentTimeMillis() / 1000);
                server.state.table("post_comments").add(comment);
            }
        }
        Activity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("dynamic", "19"));
        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        assertTrue(rows(comments, 15));
        row(comments, 0).performLongClick();
        tapDialog(R.id.tv_confirm);
        assertTrue(toastSays("删除成功"));
        assertTrue(rows(comments, 15));
        // Scrolls the outer scroll view far past its content so the pull-up below counts as at the
        // end.
        detail.findViewById(R.id.scrollview).scrollBy(0, 100000);
        pull(detail, false);
        assertTrue(rows(comments, 16));
    }

    @Test
    public void aPostOpenedByTheIdOfADeletedOneClosesWithTheServersWord() {
        // Id 999 is not in the store; each of the three detail screens must show the server's
        // message and close itself within 5 s.
        for (Class<? extends Activity> screen : Arrays.asList(DynamicDetailActivity.class, GoodDetailActivity.class, VideoDetailActivity.class)) {
            Activity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("dynamic", "999"));
            assertTrue(toastSays("该内容不存在或已删除"));
            assertTrue(screen.getSimpleName(), Host.waitFor(detail::isFinishing, 5000));
        }
    }

    @Test
    public void withoutCategoriesTheListsLoadAndPostsGoOutUncategorisedOnceTheServerTakesThem() throws Exception {
        // Empties both category tables. Each Found sub-tab must still finish loading with no
        // progress dialog left open, and trade and showcase posts then go out with an empty
        // cateid.
        synchronized (server.state) {
            server.state.table("post_cates").clear();
            server.state.table("post2_cates").clear();
        }
        Activity main = found(R.id.tv_dynamic);
        for (int tab : new int[]{R.id.tv_dynamic, R.id.tv_news, R.id.tv_video}) {
            tap(main, tab);
            // Host.dialogs lists the dialogs still attached to main; a BbProgressDialog among them
            // means a load never finished.
            assertTrue("progress closed", Host.waitFor(() -> Host.dialogs(main).stream().noneMatch(d -> d instanceof BbProgressDialog), 5000));
        }
        tap(main, R.id.tv_dynamic);
        tap(main, R.id.iv_publish);
        Activity trade = Host.follow(main);
        type(trade, R.id.et_text, "出售萨摩耶");
        type(trade, R.id.et_price, "2000");
        takePhoto(trade, trade.findViewById(R.id.rv_photo), 0);
        refusedThenPublished(trade, "出售萨摩耶");
        Activity showcase = open(PublishGoodActivity.class);
        type(showcase, R.id.et_text, "新买的狗窝");
        takePhoto(showcase, showcase.findViewById(R.id.rv_photo), 0);
        refusedThenPublished(showcase, "新买的狗窝");
        Activity video = open(PublishVideoActivity.class);
        type(video, R.id.et_text, "我的第一个视频");
        tap(video, R.id.tv_submit);
        // The video form's refusal here is about the missing recording, not the category.
        assertTrue(toastSays("请先录制视频"));
    }

    /**
     * Once the empty category answer hid the label, submits once the sign-in has lapsed (the server
     * refuses, the form stays), then signed in again.
     */
    private void refusedThenPublished(Activity publish, String content) {
        // The category label goes GONE once the empty category answer arrives. Clearing every
        // token then makes the server refuse the submit with a login prompt while the form stays
        // open. A fresh signIn lets the same form publish, with cateid "".
        assertTrue(Host.waitFor(() -> publish.findViewById(R.id.tv_tag).getVisibility() == View.GONE, 5000));
        synchronized (server.state) {
            server.state.tokens.clear();
        }
        tap(publish, R.id.tv_submit);
        assertTrue(toastSays("请先登录"));
        assertFalse(publish.isFinishing());
        signIn(server, "10002");
        tap(publish, R.id.tv_submit);
        assertTrue(Host.waitFor(publish::isFinishing, 5000));
        assertEquals("", stored("posts", "content", content).get(0).get("cateid"));
    }

    /**
     * Taps a plan or mount row, types the receiving user id into the dialog and confirms. In these
     * tests an empty id buys for the signed-in user. The dialog is returned so callers can check
     * it stays open after a refusal.
     */
    private static Dialog buy(RecyclerView list, int position, String forUser) {
        tap(row(list, position));
        Dialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.et_number)).setText(forUser);
        tapDialog(R.id.tv_confirm);
        return dialog;
    }

    private static boolean aboutThirtyDaysAhead(Object seconds) {
        // The value is an expiry in epoch seconds. It passes when it lies at most 30 days ahead
        // and less than 60 s short of that. Example: 2591990 s left is inside the range (2591940,
        // 2592000].
        long left = Long.parseLong(State.text(seconds)) - System.currentTimeMillis() / 1000;
        return left > 30 * DAY - 60 && left <= 30 * DAY;
    }

    @Test
    public void aVipPlanThenAMountBoughtWithTheBalance() {
        // User 10004's balance covers one VIP plan plus the mount in row 3 exactly: 300 is left
        // after the plan, and 0 after the mount.
        signIn(server, "10004");
        // The live server user object, so balance and vip_util read after a purchase show the
        // server's update.
        State.User buyer = server.state.userById("10004");
        Activity main = found(R.id.tv_market);
        assertNull("no VIP days yet", shown(main, R.id.viptimeLL));
        RecyclerView vips = shown(main, R.id.rv_viplist);
        assertTrue(rows(vips, 4));
        Dialog dialog = buy(vips, 0, "99999");
        // An unknown receiver id is refused and the dialog stays open.
        assertTrue(toastSays("用户不存在"));
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.tv_cancel));
        buy(vips, 0, "");
        assertTrue(toastSays("购买成功"));
        assertTrue(Host.waitFor(() -> shown(main, R.id.viptimeLL) != null, 5000));
        // The screen shows 29 days while the expiry is just under 30 days away.
        assertEquals("29", text(main, R.id.tv_viptime));
        assertEquals(300, buyer.balance);
        assertTrue(aboutThirtyDaysAhead(buyer.vip_util));
        tap(main, R.id.tv_zuojia);
        RecyclerView horses = shown(main, R.id.rv_zuojia);
        assertTrue(rows(horses, 8));
        dialog = buy(horses, 4, "");
        // The mount in row 4 costs more than the 300 left, so it is refused and the dialog stays
        // open.
        assertTrue(toastSays("余额不足"));
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.tv_cancel));
        buy(horses, 3, "");
        assertTrue(toastSays("购买成功"));
        assertEquals(0, buyer.balance);
        List<Map<String, Object>> owned = stored("user_horses", "user", "10004");
        // The bought mount is stored as horse 3, marked active, and expires about 30 days ahead.
        assertEquals("3", State.text(owned.get(0).get("horse")));
        assertEquals("1", State.text(owned.get(0).get("active")));
        assertTrue(aboutThirtyDaysAhead(owned.get(0).get("expiration")));
    }

    /** Signs the user in as the login screen leaves it. */
    private static void signIn(StubServer server, String id) {
        // Only the token and VIP end are filled in, as the login screen would; both are read under
        // the state's lock because the server thread may use it too.
        UserInfo user = new UserInfo();
        synchronized (server.state) {
            user.setToken(server.state.newToken(server.state.userById(id)));
            user.setVip_util(server.state.userById(id).vip_util);
        }
        user.setUserid(id);
        App.getApp().setUserInfo(user);
    }

    private static Activity open(Class<? extends Activity> screen) {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The main screen on the Found tab's sub-tab. */
    private static Activity found(int tab) {
        Activity main = open(MainActivity.class);
        tap(main, R.id.tv_found);
        tap(main, tab);
        return main;
    }

    /** The shown view of that id, where hidden pages have one too. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(Activity screen, int id) {
        // Searches from the window's decor view so views in dialogs are not included.
        return (T) shown(screen.getWindow().getDecorView(), id);
    }

    /**
     * Depth-first search that skips any subtree whose root isn't VISIBLE and stops at the first
     * match. A hidden page's copy of an id is therefore passed over, and null comes back if no
     * visible view has it.
     */
    private static View shown(View view, int id) {
        boolean visible = view.getVisibility() == View.VISIBLE;
        View found = visible && view.getId() == id ? view : null;
        for (int i = 0; found == null && visible && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shown(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    private static void tap(View view) {
        // After the click, 50 ms of host time pass so work posted by the click runs before the
        // next step.
        view.performClick();
        Host.pass(50);
    }

    private static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /**
     * Acts on the latest dialog; one must have been shown, or this throws.
     */
    private static void tapDialog(int id) {
        tap(dialog().findViewById(id));
    }

    /**
     * Sets the text directly, without key events; the field's text watchers still fire.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean toastSays(String text) {
        // Polls only the latest toast's text, for up to 5 s.
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the server's live row maps whose field, read through State.text, equals value,
     * collected under the state's lock. The list is empty when none match, so callers that call
     * get(0) expect a match.
     */
    private List<Map<String, Object>> stored(String table, String field, String value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (server.state) {
            for (Map<String, Object> row : server.state.table(table)) {
                if (value.equals(State.text(row.get(field)))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Waits until the list shows n rows, and lays them out. */
    private static boolean rows(RecyclerView list, int n) {
        // Waits for exactly n items, not at least n, then allows 100 ms of layout so row() finds
        // their holders; the wait's result is returned for the caller to assert.
        boolean shown = Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n, 5000);
        Host.pass(100);
        return shown;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so the list scrolls
        // there and lays out first.
        list.scrollToPosition(position);
        Host.pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on the row, as the list's item listener hears it. */
    private static void touch(RecyclerView list, int position) {
        View row = row(list, position);
        // The row's centre, in the list's own coordinates, since getLeft and getTop are relative
        // to the parent list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.pass(100);
    }

    /** A finger pull on the screen's pull layout: down refreshes, up (at the list's end) loads more. */
    private static void pull(Activity screen, boolean down) {
        View pullView = shown(screen, R.id.pullView);
        // Down drags from 20% to 90% of the height, up from 80% to 10%. There are ten moves 16 ms
        // apart, and the lift comes at 176 ms, after the last move at 160 ms.
        float from = pullView.getHeight() * (down ? 0.2f : 0.8f);
        float to = pullView.getHeight() * (down ? 0.9f : 0.1f);
        long t = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 100, to, 0));
        Host.pass(100);
    }

    /** Opens the category wheel once the categories are in, and closes it on its first entry. */
    private static void chooseFirstTag(Activity publish) {
        // The label is tapped again on each poll, since it opens nothing until the categories have
        // arrived.
        assertTrue("categories to choose", Host.waitFor(() -> {
            tap(publish, R.id.tv_tag);
            return dialog() instanceof DynamicTagChooseDialog && dialog().isShowing();
        }, 5000));
        dialog().dismiss();
        Host.pass(50);
    }

    /** Takes a photo from the publish screen's add cell: the camera writes it where asked. */
    private static File takePhoto(Activity publish, RecyclerView photos, int addCell) throws IOException {
        // Host.pictureStore runs before the camera is asked for a picture.
        Host.pictureStore();
        touch(photos, addCell);
        tapDialog(R.id.tv_camera);
        Host.answerPermission(publish, true);
        Intent camera;
        // Skips other intents started for a result until the image-capture one, which
        // Host.answerPicture answers by writing the picture and returning its file.
        do {
            camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        return Host.answerPicture(publish, camera);
    }
}
