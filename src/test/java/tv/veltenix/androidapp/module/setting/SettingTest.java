/*
 * Drives the settings screens end to end in Robolectric against the stub server: blacklist, push
 * switch, About and version check, logout, mobile and WeChat binding, and the hidden server
 * switch. Before each test the stub server is reset, the local level table is dropped and user
 * 10002 is signed in, so every screen acts as that user. Tests tap views, follow the activity each
 * tap starts, and then check both the UI (toasts, texts, next activity) and the server's state,
 * which is always read while holding the lock on server.state. After each test, NetConfig's static
 * hosts go back to their release values, so a later test does not inherit the test hosts one test
 * switches to.
 */
package tv.veltenix.androidapp.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.config.NetConfig;
import tv.veltenix.androidapp.module.login.PreLoginActivity;
import tv.veltenix.androidapp.module.user.ProfileTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blacklist and the settings. */
@RunWith(HostRunner.class)
public class SettingTest {
    /**
     * Shared stub server from Host, fetched again in every setUp; tests read its state directly to
     * confirm what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // Reset comes first so that blacklist entries, the push flag or a bound mobile changed by
        // an earlier test cannot leak into this one.
        server.reset();
        LevelTableManager.getInstance().dropTable(); // as installed: no level rows left by other tests
        // Stores a token issued by the stub server for 10002 in App, so requests below are made as
        // 10002.
        ProfileTest.signIn("10002");
    }

    @After
    public void restoreHosts() {
        // Runs even when a test fails, so the debug-switch test cannot leave NetConfig pointing at
        // the test hosts for the tests after it.
        NetConfig.DEBUG = false;
        NetConfig.HOST = NetConfig.HOST_RELEASE;
        NetConfig.IMAGE = NetConfig.IMAGE_RELEASE;
        NetConfig.ROOM_SERVER = NetConfig.ROOM_RELEASE;
        NetConfig.CHAT_SERVER = NetConfig.CHAT_RELEASE;
    }

    /**
     * setup() takes the activity through create, start and resume before returning it; no intent
     * extras are passed.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Clicks the view, then returns what Host.follow gives for the screen, which the tests treat
     * as the activity the click started.
     */
    private static Activity tapTo(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return Host.follow(screen);
    }

    @Test
    public void blockedUserIsListedAndRemoved() {
        // Blocking 10007 from their profile's more dialog is what puts a row into the blacklist
        // checked below.
        Activity profile = ProfileTest.profile("10007");
        profile.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_lahei).performClick();
        assertTrue(ProfileTest.toastSays("拉黑成功"));

        Activity blacklist = tapTo(open(SettingActivity.class), R.id.blackLL);
        assertEquals(BlackListActivity.class, blacklist.getClass());
        // rows waits until exactly one row is in the adapter, then returns the shown nicknames.
        assertEquals("[泰迪主播7]", ProfileTest.rows(blacklist, 1).toString());
        RecyclerView list = blacklist.findViewById(R.id.rv_users);
        list.getChildAt(0).findViewById(R.id.tv_remove).performClick();
        assertTrue(ProfileTest.toastSays("已移出黑名单"));
        // Called only for its assertion: it fails unless the adapter drops to zero rows within the
        // wait; the returned list is ignored.
        ProfileTest.rows(blacklist, 0);
        synchronized (server.state) {
            assertTrue(server.state.userById("10002").blacklist.isEmpty());
        }
    }

    @Test
    public void pushSwitchAboutAndLogout() {
        Activity setting = open(SettingActivity.class);
        SwitchButton push = setting.findViewById(R.id.sb_push);
        // Push starts on for the signed-in user.
        assertTrue(push.isChecked());
        push.performClick();
        // The switch change reaches the server asynchronously, so the local flag is polled for up
        // to 5000 ms before the server's push_on is checked for 0.
        assertTrue(Host.waitFor(() -> !App.getApp().getUserInfo().isPushOn(), 5000));
        synchronized (server.state) {
            assertEquals(0, server.state.userById("10002").push_on);
        }

        Activity about = tapTo(setting, R.id.aboutLL);
        assertEquals(AboutActivity.class, about.getClass());
        // With no newer row in app_versions, the version check only toasts that this is the latest
        // version.
        about.findViewById(R.id.check).performClick();
        assertTrue(ProfileTest.toastSays("当前是最新版本"));
        about.finish();

        // Logout is checked with no wait: user info must be null and settings finishing right
        // after the click, with PreLoginActivity started next.
        setting.findViewById(R.id.tv_loginout).performClick();
        assertNull(App.getApp().getUserInfo());
        assertTrue(setting.isFinishing());
        assertEquals(PreLoginActivity.class, Host.follow(setting).getClass());
    }

    @Test
    public void bindMobileWithTheSentCodeThenBindWeChat() {
        Activity setting = open(SettingActivity.class);
        Activity bind = tapTo(setting, R.id.bindLL);
        assertEquals(BindMobileActivity.class, bind.getClass());
        ((TextView) bind.findViewById(R.id.et_mobile)).setText("13900000011");
        // The stub server records the code it sends, and lastCode reads it back for this number.
        bind.findViewById(R.id.tv_sendcode).performClick();
        assertTrue(ProfileTest.toastSays("验证码已发送，请注意查收"));
        // The wrong code is picked to differ from the real one: if the server sent 000000 the test
        // types 111111, otherwise it types 000000, so the first bind must fail before the real
        // code is entered.
        String code = server.lastCode("13900000011");
        ((TextView) bind.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.tv_bind).performClick();
        assertTrue(ProfileTest.toastSays("验证码错误"));
        ((TextView) bind.findViewById(R.id.et_code)).setText(code);
        bind.findViewById(R.id.tv_bind).performClick();
        assertTrue(ProfileTest.toastSays("绑定手机成功"));
        assertTrue(bind.isFinishing());
        // The settings screen shows the bound number without being reopened.
        assertEquals("13900000011", ProfileTest.text(setting, R.id.tv_mobile));
        synchronized (server.state) {
            assertEquals("10002", server.state.userByMobile("13900000011").id);
        }

        Activity wx = tapTo(setting, R.id.wxLL);
        assertEquals(BindWXActivity.class, wx.getClass());
        wx.findViewById(R.id.tv_bind).performClick();
        assertTrue(ProfileTest.toastSays("绑定微信成功"));
        assertEquals("WEIXIN用户", ProfileTest.text(setting, R.id.tv_wx));

        // Signing in as 10003 and binding WeChat again must be refused with the already-bound
        // toast.
        ProfileTest.signIn("10003");
        open(BindWXActivity.class).findViewById(R.id.tv_bind).performClick();
        assertTrue(ProfileTest.toastSays("该账号已绑定其他用户"));
    }

    @Test
    public void pushSwitchFlipsBackWhenTheServerRefuses() {
        // A token the server did not issue makes the push update fail, which is the path under
        // test.
        App.getApp().getUserInfo().setToken("expired");
        Activity setting = open(SettingActivity.class);
        SwitchButton push = setting.findViewById(R.id.sb_push);
        push.performClick();
        assertTrue(ProfileTest.toastSays("请先登录"));
        // Gives the screen time to undo the flip; the switch must be checked again and the local
        // push flag still on.
        Host.pass(100);
        assertTrue(push.isChecked());
        assertTrue(App.getApp().getUserInfo().isPushOn());
    }

    @Test
    public void newerVersionInTheTableOffersTheDownload() {
        // A LinkedHashMap row for app_versions announcing Android version 1.2 that is not
        // mandatory, with the download link the confirm button must open.
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("platform", "android");
        version.put("version", "1.2");
        version.put("version_must", "0");
        version.put("url", "http://127.0.0.1/static_data/apk/1.2.apk");
        synchronized (server.state) {
            server.state.table("app_versions").add(version);
        }
        Activity about = open(AboutActivity.class);
        about.findViewById(R.id.check).performClick();
        // The dialog appears only after the network reply, and getLatestDialog can be null or an
        // earlier dialog, so the wait also needs tv_content to exist.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null, 5000));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("发现新版，是否更新？", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        tip.findViewById(R.id.tv_confirm).performClick();
        // Confirming starts an ACTION_VIEW intent carrying the download link.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/static_data/apk/1.2.apk", browser.getDataString());
    }

    @Test
    public void sixthTitleTapShowsTheServerSwitchWhichMovesToNetConfigsTestHosts() {
        Activity setting = open(SettingActivity.class);
        // Five title taps must leave testLL hidden; the sixth shows it.
        for (int i = 0; i < 5; i++) {
            setting.findViewById(R.id.tv_title).performClick();
        }
        assertEquals(View.GONE, setting.findViewById(R.id.testLL).getVisibility());
        setting.findViewById(R.id.tv_title).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.testLL).getVisibility());

        // Turning on sb_debug moves all four hosts to their test values, clears the signed-in user
        // and opens PreLoginActivity.
        setting.findViewById(R.id.sb_debug).performClick();
        assertTrue(NetConfig.DEBUG);
        assertEquals(NetConfig.HOST_TEST, NetConfig.HOST);
        assertEquals(NetConfig.IMAGE_TEST, NetConfig.IMAGE);
        assertEquals(NetConfig.ROOM_TEST, NetConfig.ROOM_SERVER);
        assertEquals(NetConfig.CHAT_TEST, NetConfig.CHAT_SERVER);
        assertNull(App.getApp().getUserInfo());
        assertEquals(PreLoginActivity.class, Host.follow(setting).getClass());
        assertFalse(NetConfig.HOST.contains("203.0.113.10"));
    }
}
