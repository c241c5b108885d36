/*
 * Runs the login screens under Robolectric against a freshly reset stub backend and checks phone
 * sign-in, its refusals, registration, password reset and third-party login. Screens are driven by
 * setting field text and clicking views, and Host.follow moves on to the screen a tap started.
 * Results that depend on a server reply are polled through toastSays and signedIn, which read the
 * latest toast and the user stored in App. Expected ids, codes and passwords are read from
 * server.state rather than fixed in the tests.
 */
package tv.veltenix.androidapp.module.login;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login, registration, password reset and third-party login. */
@RunWith(HostRunner.class)
public class LoginFlowTest {
    /**
     * Reset in setUp, so the seeded accounts are the same in every test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
    }

    /**
     * The text is set directly, with no key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Polls for up to 5 s because the toast comes after a network reply. Calling equals on the
     * expected text also copes with no toast having been shown yet.
     */
    private static boolean toastSays(String text) {
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * A non-null user stored in App counts as signed in. Polls for up to 5 s.
     */
    private static boolean signedIn() {
        return Host.waitFor(() -> App.getApp().getUserInfo() != null, 5000);
    }

    @Test
    public void phoneLoginReachesMain() {
        Activity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        tap(preLogin, R.id.login_iv_phone);
        // Host.follow gives the screen that preLogin's tap started.
        Activity login = Host.follow(preLogin);
        // This seeded number and password belong to user 10002, as the id check below shows.
        type(login, R.id.et_mobile, "13800000002");
        type(login, R.id.et_pwd, "123456");
        tap(login, R.id.tv_login);
        assertTrue(signedIn());
        assertEquals("10002", App.getApp().getUserInfo().getUserid());
        // The pause lets both login screens finish after the reply.
        Host.pass(100);
        assertTrue(login.isFinishing() && preLogin.isFinishing());
        // Following preLogin again now gives the main screen it started once sign-in succeeded.
        assertEquals(MainActivity.class, Host.follow(preLogin).getClass());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused on the screen itself, so the toast is read at once, without
        // polling.
        tap(login, R.id.tv_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "13800000002");
        tap(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "654321");
        tap(login, R.id.tv_login);
        // A wrong password is refused only by the server, so this toast has to be polled.
        assertTrue(toastSays("用户名或密码错误"));
        assertNull(App.getApp().getUserInfo());
        // A refused login leaves the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void registrationNeedsTheSentCodeAndLogsTheNewUserIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_regist);
        Activity regist = Host.follow(login);
        type(regist, R.id.et_mobile, "13900000009");
        tap(regist, R.id.tv_sendcode);
        assertTrue(toastSays("验证码已发送，请注意查收"));
        // lastCode reads the code the server issued for this number.
        String code = server.lastCode("13900000009");
        type(regist, R.id.et_pwd, "abc123");
        // Whatever the real code is, the value typed here surely differs from it.
        type(regist, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        tap(regist, R.id.tv_submit);
        assertTrue(toastSays("验证码错误"));
        assertNull(App.getApp().getUserInfo());

        type(regist, R.id.et_code, code);
        tap(regist, R.id.tv_submit);
        assertTrue(signedIn());
        // The new user's id is whatever the server assigned to the number, so it is read back from
        // server.state.
        assertEquals(server.state.userByMobile("13900000009").id, App.getApp().getUserInfo().getUserid());
        // Registration hands RESULT_OK back to the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void passwordResetCountsDownAndReplacesThePassword() {
        Activity pwd = Robolectric.buildActivity(PwdActivity.class).setup().get();
        TextView sendCode = pwd.findViewById(R.id.tv_sendcode);
        type(pwd, R.id.et_mobile, "13800000003");
        tap(pwd, R.id.tv_sendcode);
        assertTrue(toastSays("验证码已发送，请注意查收"));
        // After a second the button is disabled and shows a countdown ending in 秒.
        Host.pass(1000);
        assertFalse(sendCode.isEnabled());
        assertTrue(sendCode.getText().toString().endsWith("秒"));
        // Sixty more seconds run the countdown out and re-enable the button with 重新获取.
        Host.pass(60000);
        assertTrue(sendCode.isEnabled());
        assertEquals("重新获取", sendCode.getText().toString());

        type(pwd, R.id.et_code, server.lastCode("13800000003"));
        type(pwd, R.id.et_pwd, "newpass");
        tap(pwd, R.id.tv_submit);
        assertTrue(toastSays("密码重置成功"));
        assertTrue(pwd.isFinishing());
        // The server's copy is read under its state lock.
        synchronized (server.state) {
            assertEquals("newpass", server.state.userByMobile("13800000003").password);
        }
    }

    @Test
    public void thirdPartyLoginFindsOrCreatesThePlatformAccount() {
        Activity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        // The WeChat button signs in with no form at all.
        tap(preLogin, R.id.login_iv_weichat);
        assertTrue(signedIn());
        String wechatUser = App.getApp().getUserInfo().getUserid();
        assertEquals(MainActivity.class, Host.follow(preLogin).getClass());

        // Clearing the stored user lets signedIn detect the next login.
        App.getApp().setUserInfo(null);
        Activity again = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        tap(again, R.id.login_iv_qq);
        assertTrue(signedIn());
        // A QQ login makes a different account from the WeChat one.
        assertNotEquals(wechatUser, App.getApp().getUserInfo().getUserid());
        App.getApp().setUserInfo(null);
        // Logging in with WeChat again, on the same screen, finds the first account instead of
        // creating another.
        tap(again, R.id.login_iv_weichat);
        assertTrue(signedIn());
        assertEquals(wechatUser, App.getApp().getUserInfo().getUserid());
    }
}
