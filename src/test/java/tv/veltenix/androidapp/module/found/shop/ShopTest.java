package tv.veltenix.androidapp.module.found.shop;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.State;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.veltenix.androidapp.module.found.FoundUser.*;

/** J27: the shop: VIP plans and mounts bought with the in-app balance. */
@RunWith(HostRunner.class)
public class ShopTest {
    private static final long DAY = 24 * 3600;
    private StubServer server;
    private State.User me;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        signIn(server, "10002");
        me = server.state.userById("10002");
    }

    private static Dialog buy(RecyclerView list, int position, String forUser) {
        row(list, position).performClick();
        Dialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.et_number)).setText(forUser);
        tap(dialog, R.id.tv_confirm);
        return dialog;
    }

    private static boolean aboutThirtyDaysAhead(long seconds) {
        long left = seconds - System.currentTimeMillis() / 1000;
        return left > 30 * DAY - 60 && left <= 30 * DAY;
    }

    @Test
    public void buyAVipPlanThenAMountWithTheBalanceLeft() {
        signIn(server, "10004");
        State.User buyer = server.state.userById("10004");
        Activity main = found();
        tap(main, R.id.tv_market);
        assertTrue("no VIP days yet", shown(main, R.id.viptimeLL) == null);
        RecyclerView vips = shown(main, R.id.rv_viplist);
        assertTrue(rows(vips, 4));
        assertEquals("月费VIP", text(row(vips, 0), R.id.tv_vip));
        buy(vips, 0, "");
        assertTrue(toastSays("购买成功"));
        assertTrue(Host.waitFor(() -> shown(main, R.id.viptimeLL) != null, 5000));
        assertEquals("29", text(main, R.id.tv_viptime));
        assertEquals(300, buyer.balance);
        assertTrue(aboutThirtyDaysAhead(buyer.vip_util));
        assertEquals(buyer.vip_util, App.getApp().getUserInfo().getVip_util());

        tap(main, R.id.tv_zuojia);
        RecyclerView horses = shown(main, R.id.rv_zuojia);
        assertTrue(rows(horses, 8));
        assertEquals("越野车", text(row(horses, 4), R.id.tv_name));
        Dialog dialog = buy(horses, 4, "");
        assertTrue(toastSays("余额不足"));
        assertTrue(dialog.isShowing());
        tap(dialog, R.id.tv_cancel);
        buy(horses, 3, "");
        assertTrue(toastSays("购买成功"));
        assertEquals(0, buyer.balance);
        List<Map<String, Object>> owned = stored(server, "user_horses", "user", "10004");
        assertEquals(1, owned.size());
        assertEquals("3", State.text(owned.get(0).get("horse")));
        assertEquals("1", State.text(owned.get(0).get("active")));
        assertTrue(aboutThirtyDaysAhead(Long.parseLong(State.text(owned.get(0).get("expiration")))));
    }

    @Test
    public void aPurchaseForAnotherUserIsPaidByTheBuyer() {
        Activity main = found();
        tap(main, R.id.tv_market);
        RecyclerView vips = shown(main, R.id.rv_viplist);
        assertTrue(rows(vips, 4));
        Dialog dialog = buy(vips, 0, "99999");
        assertTrue(toastSays("用户不存在"));
        assertTrue(dialog.isShowing());
        tap(dialog, R.id.tv_cancel);
        long before = server.state.userById("10003").vip_util;
        buy(vips, 0, "10003");
        assertTrue(toastSays("购买成功"));
        assertEquals(100, me.balance);
        assertEquals(0, me.vip_util);
        assertTrue(server.state.userById("10003").vip_util >= before + 30 * DAY);
        assertTrue(shown(main, R.id.viptimeLL) == null);
    }
}
