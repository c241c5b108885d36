/*
 * Checks the launcher start: permission answers, the config fetch that fills the level table, and
 * where the splash leads. setUp resets the stub server and drops the level table so each test
 * starts as a first run. Tests let 1600 ms of host time pass before Host.follow reads the next
 * screen.
 */
package tv.veltenix.androidapp.module.launcher;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.db.level.LevelTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.login.PreLoginActivity;
import tv.veltenix.androidapp.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start from the launcher. */
@RunWith(HostRunner.class)
public class LauncherActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        LevelTableManager.getInstance().dropTable();
    }

    private Activity grantAll(Activity launcher) {
        // Grants each pending request in turn, allowing 100 ms for the launcher to ask for the
        // next.
        while (Host.answerPermission(launcher, true)) {
            Host.pass(100);
        }
        return launcher;
    }

    @Test
    public void grantedStartFetchesConfigAndOpensPreLogin() {
        Activity launcher = grantAll(Host.launchApp());
        // Rank id "3" matches the server's level at index 2, checked against its name at 602.
        assertTrue(Host.waitFor(() -> LevelTableManager.getInstance().findByRankId("3") != null, 5000));
        Host.pass(1600);
        Activity next = Host.follow(launcher);
        assertEquals(PreLoginActivity.class, next.getClass());
        assertTrue(launcher.isFinishing());
        synchronized (server.state) {
            assertEquals(server.state.config.RMB_XNB, App.getApp().RMB_XNB, 0.001);
            assertEquals(server.state.levels.get(2).get("name"), LevelTableManager.getInstance().findByRankId("3").getName());
        }
        assertNull(LevelTableManager.getInstance().findByRankId("no such rank"));
    }

    @Test
    public void storedUserGoesOnToMain() {
        // With a stored user, PreLogin closes itself and opens Main.
        UserInfo user = new UserInfo();
        user.setUserid("10001");
        user.setToken("t");
        App.getApp().setUserInfo(user);
        Activity launcher = grantAll(Host.launchApp());
        Host.pass(1600);
        Activity preLogin = Host.follow(launcher);
        assertTrue(preLogin.isFinishing());
        assertEquals(MainActivity.class, Host.follow(preLogin).getClass());
    }

    @Test
    public void deniedPermissionToastsAndExits() {
        Activity launcher = Host.launchApp();
        assertTrue(Host.answerPermission(launcher, false));
        assertEquals("获取权限失败，程序自动退出", ShadowToast.getTextOfLatestToast());
        // The toast comes at once, but the launcher closes only after the delay.
        assertTrue(!launcher.isFinishing());
        Host.pass(1600);
        assertTrue(launcher.isFinishing());
        assertNull(Host.follow(launcher));
    }

    @Test
    public void backOnTheSplashOfAFirstRunOpensNothing() {
        Activity launcher = grantAll(Host.launchApp());
        launcher.onBackPressed();
        Host.pass(1600);
        assertNull(Host.follow(launcher));
    }
}
