/*
 * Robolectric tests that drive the signed-in user's personal-area screens against the stub server
 * and check both what the screens show and what ends up in the server's state. Each test starts
 * from setUp, which resets the server, lets the app finish its start-up and signs user 10002 in.
 * The tests then open screens, tap views and answer dialogs, pickers and gallery or camera
 * requests through the small helpers below. Server tables are read and changed only under the
 * state's lock. The api helper posts requests that the screens never send, so the server-side
 * refusals can be checked.
 */
package tv.veltenix.androidapp.module.personal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.State;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.login.PreLoginActivity;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.personal.exchange.WithDrawActivity;
import tv.veltenix.androidapp.module.personal.livetime.LiveTimeActivity;
import tv.veltenix.androidapp.module.personal.mine.MyBalanceActivity;
import tv.veltenix.androidapp.module.personal.mine.MyGoodActivity;
import tv.veltenix.androidapp.module.personal.mine.MyHorseListActivity;
import tv.veltenix.androidapp.module.personal.mine.MyLevelActivity;
import tv.veltenix.androidapp.module.personal.mine.MyLiangHaoListActivity;
import tv.veltenix.androidapp.module.personal.mine.MyPublishActivity;
import tv.veltenix.androidapp.module.personal.mine.MyVideoActivity;
import tv.veltenix.androidapp.module.personal.verify.IdentitingActivity;
import tv.veltenix.androidapp.module.personal.verify.IdentityActivity;
import tv.veltenix.androidapp.module.setting.HelpActivity;
import tv.veltenix.androidapp.module.setting.SettingActivity;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.util.DateUtil;
import tv.veltenix.androidapp.util.HttpUtils;
import tv.veltenix.androidapp.view.activity.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/** The Me tab: profile, editing, wallet, live time, items, verification, sign-in, tasks. */
@RunWith(HostRunner.class)
public class MeTabTest {
    private StubServer server;

    /** Starts the app (config, level table; not its login screen), signs 10002 in with a token. */
    @Before
    public void setUp() {
        // Reset comes first, so rows added or changed by an earlier test never leak into this one.
        server = Host.server();
        server.reset();
        Activity launcher = Host.launchApp();
        // Answers every pending permission request, one at a time, until the launcher asks for no
        // more.
        while (Host.answerPermission(launcher, true)) {
            Host.pass(100);
        }
        // The level table must be loaded before the tests, because level screens and the profile
        // look ranks up in it; rank 1 being found is taken as the sign that loading has finished.
        assertTrue(Host.waitFor(() -> LevelTableManager.getInstance().findByRankId("1") != null, 5000));
        Host.pass(1600);
        // Drains the activities the launcher has started, such as the login screen, so that a
        // later follow in a test never lands on one of them.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            Host.pass(0);
        }
        UserInfo user = new UserInfo();
        user.setUserid("10002");
        // The token is minted by the server for user 10002, so every request the app signs with it
        // passes the server's login check.
        user.setToken(state(() -> server.state.newToken(server.state.userById("10002"))));
        App.getApp().setUserInfo(user);
        refresh();
    }

    // ---- what the user does and sees

    private <T> T state(Supplier<T> read) {
        // Holds the lock on server.state while reading or writing, so the test's access never
        // interleaves with any other code that locks the same object.
        synchronized (server.state) {
            return read.get();
        }
    }

    private State.User me() {
        return state(() -> server.state.userById("10002"));
    }

    /** Adds a row of key, value pairs to a table of the stand-in. */
    private void add(String table, Object... pairs) {
        // A LinkedHashMap keeps the columns in the order given; pairs must have an even length, or
        // pairs[i + 1] throws on the last key.
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        state(() -> server.state.table(table).add(row));
    }

    /** Reads the profile again, as the screens do after a change. */
    private static void refresh() {
        // Fetches the user detail through the app's own HTTP client and saves it as the app's
        // user, the same way a screen refreshes after a change.
        App.getApp().saveUserInfo(new Gson().fromJson(api("users/detail/10002?"), UserDetailResponse.class));
    }

    /** The body of an API call as the signed-in user, for the refusals the screens never send. */
    private static String api(String path, String... params) {
        HttpUtils.RequestParam p = new HttpUtils.RequestParam();
        // The bound i + 1 < length silently drops a trailing key that has no value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            p.add(params[i], params[i + 1]);
        }
        // A one-element array lets the anonymous listener hand the body back out of the callback.
        String[] body = new String[1];
        HttpUtils.getInstance().interfaceapi(path).params(p).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String s) {
                body[0] = s;
            }
        });
        // Only success is listened for, so a failed request leaves the body null and this
        // assertion fails after five seconds.
        assertTrue(Host.waitFor(() -> body[0] != null, 5000));
        return body[0];
    }

    private static Activity open(Class<? extends Activity> screen) {
        // setup() takes the activity through create, start and resume; the pause after it lets the
        // screen's first network loads arrive.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Host.pass(500);
        return activity;
    }

    private static Activity tapTo(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The screen that the click started; the pause lets it load its data.
        Activity next = Host.follow(screen);
        Host.pass(500);
        return next;
    }

    private static void pickDate(Activity screen, int field, LocalDate date) {
        screen.findViewById(field).performClick();
        ((DatePicker) getLatestDialog().findViewById(R.id.dp_date)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    private static boolean toastSays(String text) {
        // Polls for up to five seconds, because toasts appear only after the request behind them
        // has answered.
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static boolean shows(Activity screen, int id, String text) {
        return Host.waitFor(() -> text(screen, id).equals(text), 5000);
    }

    private static View cell(Activity screen, int list, int position) {
        // getChildAt indexes the rows that are laid out, which matches the adapter position only
        // while every row is on screen.
        return ((RecyclerView) screen.findViewById(list)).getChildAt(position);
    }

    /** The text of view id in each row of the list, once it has rows. */
    private static List<String> rows(Activity screen, int list, int id) {
        // The wait's result is ignored, so a list that never fills gives an empty result instead
        // of a failure here.
        Host.waitFor(() -> ((RecyclerView) screen.findViewById(list)).getChildCount() > 0, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) screen.findViewById(list)).getChildCount(); i++) {
            texts.add(((TextView) cell(screen, list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The gallery's answer to the screen's last pick: a new picture file. */
    private static void pick(Activity screen) throws Exception {
        // Answers the activity that the screen last started for a result with a new picture file.
        Host.answerPicture(screen, shadowOf(screen).getNextStartedActivityForResult().intent);
    }

    /** Picks a picture from the gallery, crops it and hands the crop back. */
    private static void pickAndCrop(Activity screen) throws Exception {
        // Chooses the gallery option of the picture dialog the screen has just opened.
        getLatestDialog().findViewById(R.id.tv_dcim).performClick();
        pick(screen);
        Activity crop = Host.follow(screen);
        crop.findViewById(R.id.tv_confirm).performClick();
        // Hands the crop screen's result code and data back to the screen that started it, as the
        // system would once the crop finishes.
        shadowOf(screen).receiveResult(new Intent(screen, crop.getClass()), shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
    }

    // ---- the tests

    @Test
    public void meTabShowsTheProfileAndOpensItsScreens() {
        // Clearing the user forces the full phone login, so the tab is filled from a real login
        // answer.
        App.getApp().setUserInfo(null);
        Activity preLogin = open(PreLoginActivity.class);
        Activity login = tapTo(preLogin, R.id.login_iv_phone);
        type(login, R.id.et_mobile, "13800000002");
        type(login, R.id.et_pwd, "123456");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(Host.waitFor(() -> App.getApp().getUserInfo() != null, 5000));
        Host.pass(500);
        // After login the pre-login screen starts the main screen, which is followed here.
        Activity main = Host.follow(preLogin);
        main.findViewById(R.id.tv_personal).performClick();
        Host.pass(1000);
        View tab = null;
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last PersonalFragment among the main screen's fragments.
            tab = f instanceof PersonalFragment ? f.getView() : tab;
        }
        int[] ids = {R.id.tv_nick, R.id.tv_number, R.id.tv_fannum, R.id.tv_favnum, R.id.tv_balance};
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(((TextView) tab.findViewById(id)).getText().toString());
        }
        // The nickname, number, fan and follow counts and balance of user 10002 as the server
        // seeds them.
        assertEquals(Arrays.asList("路人阿强", "10002", "1", "5", "200"), shown);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.levelRL).getVisibility());

        // Pairs of a row's view id and the screen class that a tap on it must open.
        Object[] rows = {R.id.iv_edit, EditInfoActivity.class, R.id.myearnLL, WithDrawActivity.class,
                R.id.my_live_time, LiveTimeActivity.class, R.id.mylianghaoLL, MyLiangHaoListActivity.class,
                R.id.horseLL, MyHorseListActivity.class, R.id.mylevelLL, MyLevelActivity.class,
                R.id.shellLL, MyBalanceActivity.class, R.id.mypublish_lL, MyPublishActivity.class,
                R.id.videoLL, MyVideoActivity.class, R.id.goodLL, MyGoodActivity.class,
                R.id.signLL, SignActivity.class, R.id.taskLL, TaskActivity.class, R.id.iv_setting, SettingActivity.class};
        for (int i = 0; i < rows.length; i += 2) {
            tab.findViewById((Integer) rows[i]).performClick();
            assertEquals(rows[i + 1], Host.follow(main).getClass());
        }
    }

    @Test
    public void editInfoSavesEachFieldAndUploadsAvatarAndCover() throws Exception {
        Activity edit = open(EditInfoActivity.class);
        assertTrue(shows(edit, R.id.tv_nick, "路人阿强"));
        edit.findViewById(R.id.genderLL).performClick();
        getLatestDialog().findViewById(R.id.tv_girl).performClick();
        assertTrue(shows(edit, R.id.tv_gender, "女"));
        edit.findViewById(R.id.emotionLL).performClick();
        getLatestDialog().findViewById(R.id.tv_single).performClick();
        assertTrue(shows(edit, R.id.tv_emotion, "单身贵族"));
        pickDate(edit, R.id.birthdayLL, LocalDate.of(1995, 5, 20));
        assertTrue(shows(edit, R.id.tv_birthday, "1995-05-20"));
        edit.findViewById(R.id.nickLL).performClick();
        ((TextView) getLatestDialog().findViewById(R.id.et_content)).setText("阿强");
        getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(shows(edit, R.id.tv_nick, "阿强"));
        // The choice in the gender dialog is stored on the server as 0, while the screen shows it
        // as text.
        assertEquals(0, me().gender);
        edit.findViewById(R.id.cityLL).performClick();
        assertTrue(Host.waitFor(() -> getLatestDialog().isShowing() && getLatestDialog().findViewById(R.id.wv_city) != null, 5000));
        // Confirms the city wheel with whatever is selected at first, so the test only checks that
        // a non-empty city was saved and is shown at the end of the city text.
        getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.waitFor(() -> !me().hometown_city.isEmpty() && text(edit, R.id.tv_city).endsWith(me().hometown_city), 5000));

        edit.findViewById(R.id.avatarLL).performClick();
        pickAndCrop(edit);
        assertTrue(toastSays("头像上传成功"));
        assertNotNull(server.uploads.get(me().avatar));
        // A new upload time shows that the server recorded the avatar change.
        assertNotEquals("1700000000", me().update_avatar_time);

        Activity cover = tapTo(edit, R.id.coverLL);
        cover.findViewById(R.id.iv_cover).performClick();
        pickAndCrop(cover);
        cover.findViewById(R.id.tv_submit).performClick();
        assertTrue(toastSays("封面上传成功"));
        assertNotNull(server.uploads.get(me().live_banner));
        // The saved cover must also reach the app's user info, which the screen refreshes after
        // uploading.
        assertTrue(Host.waitFor(() -> me().live_banner.equals(App.getApp().getUserInfo().getShowcover()), 5000));
    }

    @Test
    public void coverShotWhileTheScreenWasRecreatedGoesToCropping() throws Exception {
        // Uses the picture store so that the camera capture can be answered.
        Host.pictureStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<EditCoverActivity> controller = Robolectric.buildActivity(EditCoverActivity.class).setup();
        controller.get().findViewById(R.id.iv_cover).performClick();
        getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Recreates the screen while the camera is still out, as a configuration change would; the
        // answer is then delivered to the new instance.
        Activity cover = controller.recreate().get();
        Host.answerPicture(cover, camera);
        // The crop screen must receive the file named in the camera intent's EXTRA_OUTPUT, so that
        // output path has to survive recreation.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Host.follow(cover).getIntent().getStringExtra("photo"));
    }

    @Test
    public void withdrawNeedsIdentityThenPaysOutAndPointsBuyCoins() {
        Activity refused = open(WithDrawActivity.class);
        refused.findViewById(R.id.tv_withdraw).performClick();
        getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        // Without identity verification the payout is refused and the identity screen is opened.
        assertTrue(toastSays("请通过身份认证"));
        assertEquals(IdentityActivity.class, Host.follow(refused).getClass());

        // Marks the user as verified and gives 12345 points, then refreshes the app's copy of the
        // profile.
        state(() -> me().person_verify = 3);
        state(() -> me().ticket = 12345);
        refresh();
        Activity withdraw = open(WithDrawActivity.class);
        // Three withdrawals are left this month; 12345 points at 100 per unit allow 123 in one go.
        assertTrue(shows(withdraw, R.id.tv_remain, "3") && shows(withdraw, R.id.tv_once, "123"));
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        // The first payout tap binds WeChat, stored as oauth type 4; only the second tap
        // withdraws.
        assertTrue(toastSays("绑定微信成功"));
        assertEquals("4", me().oauths.get(0).type);
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        assertTrue(toastSays("提现申请已提交，请等待审核"));
        // Withdrawing 123 uses 12300 points, leaving 45, and one withdrawal is now done.
        assertTrue(shows(withdraw, R.id.tv_point, "45") && shows(withdraw, R.id.tv_done, "1"));
        Activity record = tapTo(withdraw, R.id.tv_withdrawrecord);
        // The newest record shows 98.40, which is 0.8 of the 123 withdrawn, with the pending
        // status.
        assertEquals(Arrays.asList("98.40", "提现中"), Arrays.asList(rows(record, R.id.rv_record, R.id.tv_shell).get(0),
                rows(record, R.id.rv_record, R.id.tv_status).get(0)));

        Activity exchange = tapTo(withdraw, R.id.tv_exchange);
        assertTrue(shows(exchange, R.id.tv_rate, "1积分 = 10.0金币"));
        type(exchange, R.id.et_point, "45");
        // At 10 coins per point, 45 points give 450 coins.
        assertEquals("可兑换 450 金币", text(exchange, R.id.tv_coin));
        exchange.findViewById(R.id.tv_exchange).performClick();
        assertTrue(toastSays("兑换成功"));
        assertTrue(shows(exchange, R.id.tv_point, "0"));
        // The balance of 200 grows by 450 to 650.
        assertEquals(650, me().balance);
    }

    @Test
    public void withdrawalAndExchangeRules() {
        state(() -> me().person_verify = 3);
        // 100000 points is enough for 1000 at 100 points per unit.
        state(() -> me().ticket = 100000);
        // Without a WeChat binding the server answers code 104.
        assertTrue(api("withdraw?", "amount", "50").contains("\"api_code\":\"104\""));
        api("users/bind?", "type", "4", "external_uid", "openid", "token", "wx-token", "other", "wx-10002");
        state(() -> me().mobile = null);
        // With WeChat bound but no mobile number it answers code 105.
        assertTrue(api("withdraw?", "amount", "50").contains("\"api_code\":\"105\""));
        state(() -> me().mobile = "13800000002");
        // An amount of 5 is below the 10 to 500 range.
        assertTrue(api("withdraw?", "amount", "5").contains("单次提现金额需在10到500元之间"));
        for (int i = 0; i < 3; i++) {
            // Three withdrawals of 300 use 90000 points and leave 10000.
            assertTrue(api("withdraw?", "amount", "300").contains("\"api_code\":\"200\""));
        }
        // A fourth withdrawal in the month is refused whatever its amount.
        assertTrue(api("withdraw?", "amount", "10").contains("本月提现次数已用完"));
        state(() -> server.state.table("withdrawals").removeIf(row -> true));
        // With the monthly records cleared, 101 needs 10100 points but only 10000 remain;
        // exchanging 10001 points fails for the same reason.
        assertTrue(api("withdraw?", "amount", "101").contains("积分不足"));
        assertTrue(api("exchange?", "point", "10001").contains("积分不足"));
    }

    @Test
    public void liveTimeAddsUpTheShowsTodayInTotalAndInARange() {
        // Midnight today in the device's zone, as epoch seconds.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // Today's show lasts 30 minutes at most, but never ends after now, so a run just after
        // midnight still has a show of 0 to 1800 seconds.
        long todayLive = Math.min(1800, System.currentTimeMillis() / 1000 - today);
        add("shows", "user", "10002", "start", today, "end", today + todayLive);
        // A show ten days ago from 10:00 to 12:00 lasts 7200 seconds.
        add("shows", "user", "10002", "start", today - 10 * 86400 + 36000, "end", today - 10 * 86400 + 43200);
        // A show forty days ago lasts 600 seconds, so the total adds 7200 + 600 = 7800 to today's
        // time.
        add("shows", "user", "10002", "start", today - 40 * 86400, "end", today - 40 * 86400 + 600);
        Activity live = open(LiveTimeActivity.class);
        assertTrue(shows(live, R.id.tv_today_time, DateUtil.formatSecond((int) todayLive)));
        assertTrue(shows(live, R.id.tv_history_time, DateUtil.formatSecond((int) todayLive + 7800)));

        Activity history = tapTo(live, R.id.lv_history_time);
        pickDate(history, R.id.start_time, LocalDate.now().minusDays(12));
        pickDate(history, R.id.end_time, LocalDate.now().minusDays(5));
        history.findViewById(R.id.iv_query).performClick();
        // From 12 to 5 days ago only the ten-day-old show counts: 7200 seconds is 2 hours.
        assertTrue(shows(history, R.id.tv_time, "2小时0分0秒"));
        // An end 13 days ago falls before the start 12 days ago, so the query is refused.
        pickDate(history, R.id.end_time, LocalDate.now().minusDays(13));
        history.findViewById(R.id.iv_query).performClick();
        assertTrue(toastSays("开始时间需要小于结束时间哦~~"));
        // From 44 to 13 days ago is 31 days, over the 30-day limit.
        pickDate(history, R.id.start_time, LocalDate.now().minusDays(44));
        history.findViewById(R.id.iv_query).performClick();
        assertTrue(toastSays("最多只能查询30天哦~"));
        pickDate(history, R.id.start_time, LocalDate.now().minusDays(20));
        String host = NetConfig.HOST;
        // Points the app at a port where nothing answers, so the query fails on the network.
        NetConfig.HOST = "http://127.0.0.1:1/"; // nothing answers there
        try {
            history.findViewById(R.id.iv_query).performClick();
            assertTrue(toastSays("网络异常"));
        } finally {
            // Restored in finally so that a failed assertion does not leave the following tests
            // without a server.
            NetConfig.HOST = host;
        }
        // No dialog, such as the loading one, may stay open after the failure.
        assertTrue(Host.dialogs(history).isEmpty());
    }

    @Test
    public void myPostsTakeOneLikeEachListWithoutTagsAndShowTextPostsInTheGrid() {
        // Clearing the categories gives each post no tag.
        state(() -> server.state.table("post_cates").removeIf(row -> true));
        add("posts", "id", "90", "kind", 3, "user", "10002", "cateid", "1", "content", "阿强的狗狗视频", "created_at", 1765150000L,
                "view_num", 0, "ishot", "0", "video", "lgwz/static_data/uploaddata/photo3/seed_1.mp4");
        Activity videos = open(MyVideoActivity.class);
        assertEquals(Arrays.asList("阿强的狗狗视频"), rows(videos, R.id.rv_dynamic, R.id.tv_content));
        cell(videos, R.id.rv_dynamic, 0).findViewById(R.id.zanLL).performClick();
        assertTrue(toastSays("点赞成功"));
        cell(videos, R.id.rv_dynamic, 0).findViewById(R.id.zanLL).performClick();
        // The second tap on the same post's like is refused, so each post takes one like per user.
        assertTrue(toastSays("您已经赞过这条说说"));

        // A text-only post with an empty image list must still show in the grid.
        add("posts", "id", "91", "kind", 2, "user", "10002", "cateid", "1", "content", "只有文字", "created_at", 1765150000L,
                "view_num", 0, "ishot", "0", "imgs", new ArrayList<String>());
        Activity goods = open(MyGoodActivity.class);
        goods.findViewById(R.id.iv_mode).performClick();
        Host.pass(500);
        // The text-only post has no likes and the video post has the one given above.
        assertEquals(Arrays.asList("0", "1"), rows(goods, R.id.rv_dynamic, R.id.tv_zan));
    }

    @Test
    public void specialNumberIsActivatedAndRenewedWithCoins() {
        Activity haoma = open(MyLiangHaoListActivity.class);
        // The user's special numbers as seeded; the second never expires.
        assertEquals(Arrays.asList("888888", "666666"), rows(haoma, R.id.rv_lianghaolist, R.id.tv_haoma));
        assertEquals("永久", rows(haoma, R.id.rv_lianghaolist, R.id.tv_day).get(1));
        // The renew button stays hidden until a number is active.
        assertNotEquals(View.VISIBLE, haoma.findViewById(R.id.tv_plus).getVisibility());
        cell(haoma, R.id.rv_lianghaolist, 0).performClick();
        // Tapping the first number activates it on the server and marks its row as selected.
        assertTrue(toastSays("该靓号已被激活"));
        assertEquals("888888", me().haoma);
        assertTrue(cell(haoma, R.id.rv_lianghaolist, 0).isSelected());

        haoma.findViewById(R.id.tv_plus).performClick();
        // One month of renewal costs 1000 coins.
        assertEquals("给靓号888888续费1个月\n花费：1000个金币", ((TextView) getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The balance of 200 is below 1000.
        assertTrue(toastSays("金币不足，请先充值"));
        state(() -> me().balance = 1500);
        haoma.findViewById(R.id.tv_plus).performClick();
        getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(toastSays("续费成功"));
        // 1500 less 1000 leaves 500.
        assertEquals(500, me().balance);
        assertTrue(Host.waitFor(() -> App.getApp().getUserInfo().isLianghao(), 5000));
        ZoneId zone = ZoneId.systemDefault();
        // The new expiration is the old one moved forward one calendar month in the device's zone,
        // compared as epoch seconds.
        assertEquals(LocalDateTime.ofInstant(Instant.ofEpochSecond(1893456000L), zone).plusMonths(1).atZone(zone).toEpochSecond(),
                (long) state(() -> Long.valueOf(State.text(server.state.row("user_haomas", "id", "1").get("expiration")))));
    }

    @Test
    public void mountIsRiddenLevelShownAndUnpaidRechargeRefused() {
        // Two mounts are added, and the seeded ownerships are cleared so that the list holds only
        // the three rows below.
        add("horses", "id", "901", "name", "测试跑车", "images", "static_data/car/901.png");
        add("horses", "id", "902", "name", "测试白马", "images", "static_data/car/902.png");
        state(() -> server.state.table("user_horses").removeIf(row -> true));
        add("user_horses", "id", "1", "user", "10002", "horse", "901", "active", 1, "expiration", 1893456000L);
        add("user_horses", "id", "2", "user", "10002", "horse", "902", "active", 0, "expiration", 1893456000L);
        // This ownership expired at epoch second 1000, so it can't be ridden.
        add("user_horses", "id", "3", "user", "10002", "horse", "901", "active", 0, "expiration", 1000L);
        Activity horses = open(MyHorseListActivity.class);
        assertEquals(Arrays.asList("测试跑车", "测试白马", "测试跑车"), rows(horses, R.id.rv_horselist, R.id.tv_name));
        cell(horses, R.id.rv_horselist, 2).performClick();
        assertTrue(toastSays("座驾已过期"));
        cell(horses, R.id.rv_horselist, 1).performClick();
        assertTrue(toastSays("该座驾已启用"));
        assertTrue(rows(horses, R.id.rv_horselist, R.id.tv_day).get(1).startsWith("使用中"));
        // Riding the second mount turns the first one off, so one mount at most is active.
        assertEquals("0", state(() -> State.text(server.state.row("user_horses", "id", "1").get("active"))));

        Activity level = open(MyLevelActivity.class);
        // The level screen reads the level and experience from the refreshed profile.
        assertTrue(shows(level, R.id.tv_level, "LV.2"));
        assertEquals(Arrays.asList("青铜", "经验值：0"), Arrays.asList(text(level, R.id.tv_name), text(level, R.id.tv_exp)));

        Activity balance = open(MyBalanceActivity.class);
        // The second recharge option is 300 coins.
        assertEquals("300金币", rows(balance, R.id.rv_amount, R.id.tv_coin).get(1));
        cell(balance, R.id.rv_amount, 1).performClick();
        balance.findViewById(R.id.tv_charge).performClick();
        // Payment does not complete, so neither the screen nor the server balance changes from
        // 200.
        assertTrue(toastSays("支付未完成"));
        assertEquals("200", text(balance, R.id.tv_balance));
        assertEquals(200, me().balance);
    }

    @Test
    public void identityIsSubmittedWithCodeAndPhotosAndAwaitsReview() throws Exception {
        Activity identity = open(IdentityActivity.class);
        type(identity, R.id.et_name, "张三");
        type(identity, R.id.et_identify, "11010519491231002X");
        type(identity, R.id.et_job, "工程师");
        type(identity, R.id.et_mobile, "13912345678");
        identity.findViewById(R.id.tv_sendcode).performClick();
        assertTrue(toastSays("验证码已发送，请注意查收"));
        // The code is read from the stub server, which records the last code sent to each number.
        type(identity, R.id.et_code, server.lastCode("13912345678"));
        identity.findViewById(R.id.iv_id_1).performClick();
        pick(identity);
        // Submit stays disabled until both identity photos are picked.
        assertFalse(identity.findViewById(R.id.tv_submit).isEnabled());
        identity.findViewById(R.id.iv_id_2).performClick();
        pick(identity);
        assertTrue(identity.findViewById(R.id.tv_submit).isEnabled());
        identity.findViewById(R.id.tv_submit).performClick();
        assertTrue(toastSays("提交信息成功"));
        assertTrue(Host.waitFor(identity::isFinishing, 5000));
        // A submitted verification moves the user's state to 2, shown on the status screen as
        // under review.
        assertEquals(2, me().person_verify);
        Map<String, Object> sent = state(() -> server.state.row("verifications", "user", "10002"));
        assertEquals("11010519491231002X", sent.get("id_card_no"));
        assertNotNull(server.uploads.get(String.valueOf(sent.get("id_pic"))));
        assertTrue(shows(open(IdentitingActivity.class), R.id.tv_status, "身份认证审核中"));
        // A request with another phone and no sent code is refused for its code.
        assertTrue(api("userVerify?", "name", "张三", "phone", "13800000002", "id_card_no", "1", "job_desc", "x",
                "id_hand_pic", "a", "id_pic", "b").contains("验证码错误"));
    }

    @Test
    public void signInTasksFromTodaysDoingsAndHelp() {
        Activity sign = open(SignActivity.class);
        sign.findViewById(R.id.tv_sign).performClick();
        // Signing in gives 10 experience, starting the streak at one day.
        assertTrue(toastSays("签到成功，经验+10"));
        assertTrue(shows(sign, R.id.tv_sign, "今日已签到"));
        assertEquals("已连续签到 1 天", text(sign, R.id.tv_continue));
        assertEquals(10, me().exp);

        // Signing in twice a day is refused, and a task whose work is not done can't be claimed.
        assertTrue(api("signin?").contains("今天已经签到过了"));
        assertTrue(api("task/ling?", "id", "2").contains("任务尚未完成"));
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // A gift sent today and a 30-minute show today complete the day's tasks, so all three can
        // be claimed.
        add("gift_records", "from", "10002", "to", "10001", "coins", 100, "time", today + 1);
        add("shows", "user", "10002", "start", today, "end", today + 1800);
        Activity tasks = open(TaskActivity.class);
        assertEquals(Arrays.asList("领取", "领取", "领取"), rows(tasks, R.id.rv_task, R.id.tv_status));
        cell(tasks, R.id.rv_task, 2).findViewById(R.id.tv_status).performClick();
        assertTrue(toastSays("领取成功"));
        // The third task adds 50 to the balance of 200.
        assertEquals(250, me().balance);
        assertEquals("已领取", rows(tasks, R.id.rv_task, R.id.tv_status).get(2));
        // The third row is task 3, so claiming it again is refused.
        assertTrue(api("task/ling?", "id", "3").contains("奖励已领取"));

        Activity help = open(HelpActivity.class);
        assertEquals(Arrays.asList("如何开始直播", "金币与积分说明", "如何提现", "账号与安全"), rows(help, R.id.rv_help, R.id.tv_title));
        cell(help, R.id.rv_help, 2).performClick();
        Activity page = Host.follow(help);
        assertEquals(WebViewActivity.class, page.getClass());
        // The third help entry opens the web page for help id 3.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("help_page.php?id=3&type=new"));
    }
}
