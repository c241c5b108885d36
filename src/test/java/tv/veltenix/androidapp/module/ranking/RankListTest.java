/*
 * Drives the rankings screen against the stub server. The test seeds two gift records, one made
 * now and one made just before this month began. It opens the rankings from the main screen,
 * switches between the sender and receiver boards and the period tabs, and checks the rows each
 * board lists. It then queries the ranking endpoints directly. setUp resets the shared server and
 * signs in before each test, and board waits until the list holds the requested number of rows
 * before reading it.
 */
package tv.veltenix.androidapp.module.ranking;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneId;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.live.ListScreens.*;

/** The platform rankings of gift senders and receivers. */
@RunWith(HostRunner.class)
public class RankListTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // The server comes from Host and is shared, so reset clears any rows an earlier test added
        // before this test signs in and seeds its own.
        server.reset();
        signIn(server, "10002");
    }

    /** A gift as the room server records it. */
    private void gift(String from, String to, long coins, long time) {
        // The row is a single-quoted JSON-like literal, and time is in epoch seconds, as both
        // callers pass currentTimeMillis / 1000 or toEpochSecond.
        addRow(server, "gift_records", "{from:'" + from + "',to:'" + to + "',giftid:'1',count:1,coins:" + coins + ",time:" + time + "}");
    }

    /** The board's rows as "nickname amount", once it holds count rows. */
    private static String board(Activity ranks, int count) {
        RecyclerView list = list(ranks.findViewById(R.id.rv_users), count);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = cell(list, i);
            // Rows are joined with ", " and each one is nickname, a space, then amount, so two
            // rows read like "a 1, b 2".
            rows.append(i == 0 ? "" : ", ").append(text(row, R.id.tv_nick)).append(' ').append(text(row, R.id.tv_num));
        }
        return rows.toString();
    }

    @Test
    public void boardsRankSendersAndReceiversByDayMonthAndTotal() throws Exception {
        gift("10003", "10004", 777, System.currentTimeMillis() / 1000);
        // An hour before local midnight on the 1st of this month, so this 5000 falls in last
        // month: it counts toward the total board but not the month board.
        gift("10020", "10021", 5000, LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - 3600);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rankRL).performClick();
        Activity ranks = Host.follow(main);
        assertEquals(RankListActivity.class, ranks.getClass());

        // Before any tab is tapped, the board lists a single row, the 777 gift made now.
        assertEquals("游戏达人 777", board(ranks, 1));
        ranks.findViewById(R.id.tv_total).performClick();
        // The total board adds the seeded gifts to these two, so the sender of 777 shows 1777,
        // which means the seeded rows already give that user 1000.
        assertEquals("萌宠主播20 5000, 橘猫主播5 2000, 游戏达人 1777, 路人阿强 1150, 主播小美 300, 泰迪主播7 200", board(ranks, 6));
        ranks.findViewById(R.id.tv_receive).performClick();
        assertEquals("小狗主播21 5000, 主播小美 2600, 布偶主播4 1027, 萨摩主播8 1000, 比熊主播10 500, 橘猫主播5 300", board(ranks, 6));
        // last month's 5000 and the seeded gifts of 2025 are out of this month's board
        ranks.findViewById(R.id.tv_month).performClick();
        assertEquals("布偶主播4 777", board(ranks, 1));
        ((RecyclerView) ranks.findViewById(R.id.rv_users)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the month board's first row starts a screen whose userinfo extra is the
        // receiver's id, because the receive tab is still selected.
        assertEquals("10004", shadowOf(ranks).getNextStartedActivity().getStringExtra("userinfo"));

        JsonArray total = get("rankinglist/plateformreceive?type=total&page=1&num=2").getAsJsonArray("data");
        assertEquals("布偶主播4", total.get(0).getAsJsonObject().getAsJsonObject("consumer").get("nickname").getAsString());
        // The platform endpoint answers a week period with api_code 400 rather than a list.
        assertEquals("400", get("rankinglist/platform?type=week").get("api_code").getAsString());
    }
}
