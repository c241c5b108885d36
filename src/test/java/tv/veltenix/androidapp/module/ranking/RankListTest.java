package tv.veltenix.androidapp.module.ranking;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the platform rankings of gift senders and receivers. */
@RunWith(HostRunner.class)
public class RankListTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
        UserInfo user = new UserInfo();
        user.setUserid("10002");
        synchronized (server.state) {
            user.setToken(server.state.newToken(server.state.userById("10002")));
        }
        App.getApp().setUserInfo(user);
    }

    /** A gift as the room server records it. */
    private void gift(String from, String to, long coins, long time) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("from", from);
        row.put("to", to);
        row.put("giftid", "1");
        row.put("count", 1);
        row.put("coins", coins);
        row.put("time", time);
        synchronized (server.state) {
            server.state.table("gift_records").add(row);
        }
    }

    /** The board's rows as "nickname amount", once it holds count rows. */
    private static String board(Activity ranks, int count) {
        RecyclerView list = (RecyclerView) ranks.findViewById(R.id.rv_users);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == count, 5000));
        Host.pass(200);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            Host.pass(50);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.tv_nick)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.tv_num)).getText());
        }
        return rows.toString();
    }

    @Test
    public void boardsRankSendersAndReceiversByDayMonthAndTotal() {
        gift("10003", "10004", 777, System.currentTimeMillis() / 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rankRL).performClick();
        Activity ranks = Host.follow(main);
        assertEquals(RankListActivity.class, ranks.getClass());

        assertEquals("游戏达人 777", board(ranks, 1));
        ranks.findViewById(R.id.tv_total).performClick();
        assertEquals("橘猫主播5 2000, 游戏达人 1777, 路人阿强 1150, 主播小美 300, 泰迪主播7 200", board(ranks, 5));
        ranks.findViewById(R.id.tv_receive).performClick();
        assertEquals("主播小美 2600, 布偶主播4 1027, 萨摩主播8 1000, 比熊主播10 500, 橘猫主播5 300", board(ranks, 5));
        ranks.findViewById(R.id.tv_day).performClick();
        assertEquals("布偶主播4 777", board(ranks, 1));
        ((RecyclerView) ranks.findViewById(R.id.rv_users)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("10004", shadowOf(ranks).getNextStartedActivity().getStringExtra("userinfo"));
    }

    @Test
    public void monthBoardLeavesEarlierMonthsOutAndPagesGoOn() throws Exception {
        long monthStart = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        gift("10020", "10021", 5000, monthStart - 3600);
        gift("10022", "10021", 40, monthStart + 60);
        JsonArray month = get("rankinglist/plateformreceive?type=month&page=0&num=15").getAsJsonArray("data");
        assertEquals(1, month.size());
        assertEquals("40", month.get(0).getAsJsonObject().get("total").getAsString());
        JsonArray total = get("rankinglist/plateformreceive?type=total&page=1&num=2").getAsJsonArray("data");
        assertEquals("萨摩主播8", total.get(0).getAsJsonObject().getAsJsonObject("consumer").get("nickname").getAsString());
        assertEquals("400", get("rankinglist/platform?type=week").get("api_code").getAsString());
    }

    private static JsonObject get(String path) throws Exception {
        URL url = new URL(System.getProperty("tv.veltenix.host") + "v2/" + path);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
