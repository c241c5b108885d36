/*
 * Tests user search: a keyword search opened from MainActivity, a filter search built from gender,
 * online time, an age dialog and the city and star picker screens, and direct calls to the search
 * endpoints. List, cell, text, fragment, signIn and get come from ListScreens. The stub server is
 * reset before each test, and each test signs in as 10001 itself. Picker screens are built as
 * separate activities, so their results are handed back to the search screen by hand.
 */
package tv.veltenix.androidapp.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.module.live.ListScreens;
import tv.veltenix.androidapp.module.live.city.CitySelectedActivity;
import tv.veltenix.androidapp.module.main.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.veltenix.androidapp.module.live.ListScreens.*;

/** User search by keyword and by filters, with the city and star pickers. */
@RunWith(HostRunner.class)
public class SearchTest {
    /**
     * Shared stub server from Host, fetched again in every setUp.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
    }

    /** The shown user list once it holds count users. */
    private static RecyclerView users(FragmentActivity screen, int count) {
        // Gives fragments time to attach, then finds the UserListFragment and waits for its
        // rv_users to hold count rows.
        Host.pass(200);
        UserListFragment shown = fragment(screen.getSupportFragmentManager(), UserListFragment.class);
        return list(shown.getView().findViewById(R.id.rv_users), count);
    }

    /** Picks the row in the picker screen and hands its answer back to the search screen. */
    private static void pick(Activity search, Activity picker, int listId, int position, int count) {
        // Taps the row, requires the picker to finish, then delivers its result code and intent to
        // the search screen with receiveResult.
        cell(list(picker.findViewById(listId), count), position).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(search).receiveResult(new Intent(search, picker.getClass()), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void keywordListsMatchingUsersAndFiltersFindTheMatchingOnes() {
        signIn(server, "10001");
        // 10014's own birthday (as users/save keeps it): 21 or 22 years old, 射手座.
        synchronized (server.state) {
            // A birthday on the first of December, 22 years back, makes 10014 21 before that day
            // and 22 from it, both inside 20-24; the star picked later is at position 8.
            server.state.userById("10014").birthday = (LocalDate.now().getYear() - 22) + "-12-01";
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.searchRL).performClick();
        SearchActivity search = (SearchActivity) Host.follow(main);

        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.setText("主播1");
        // The search IME action starts the keyword search.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword matches 10 users; the first row is 10010, whose id the row click passes in
        // userinfo.
        RecyclerView found = users(search, 10);
        assertEquals("比熊主播10", text(cell(found, 0), R.id.tv_nick));
        cell(found, 0).performClick();
        assertEquals("10010", shadowOf(search).getNextStartedActivity().getStringExtra("userinfo"));
        keyword.setText("没有这个人");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.waitFor(() -> "没有找到符合条件的用户".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Clearing the keyword hides the result list's parent.
        keyword.setText("");
        Host.pass(200);
        assertFalse(((View) found.getParent()).isShown());

        search.findViewById(R.id.tv_gender_girl).performClick();
        search.findViewById(R.id.tv_time_3d).performClick();
        search.findViewById(R.id.tv_age).performClick();
        Dialog ages = ShadowDialog.getLatestDialog();
        ages.findViewById(R.id.tv_20_24).performClick();
        assertFalse(ages.isShowing());
        assertEquals("20-24", text(search.getWindow().getDecorView(), R.id.tv_age));
        search.findViewById(R.id.tv_city).performClick();
        Activity city = Host.follow(search);
        assertEquals(CitySelectedActivity.class, city.getClass());
        // Picks province position 2 of 8, then city 0 of the 3 it lists.
        cell(list(city.findViewById(R.id.rv_province), 8), 2).performClick();
        pick(search, city, R.id.rv_city, 0, 3);
        assertEquals("杭州", text(search.getWindow().getDecorView(), R.id.tv_city));
        search.findViewById(R.id.tv_star).performClick();
        Activity star = Host.follow(search);
        assertEquals(StarMatchActivity.class, star.getClass());
        pick(search, star, R.id.rv_star, 8, 12);
        assertEquals("射手座", text(search.getWindow().getDecorView(), R.id.tv_star));

        // With every filter set, the result screen lists only 10014.
        search.findViewById(R.id.tv_submit).performClick();
        SearchResultActivity result = (SearchResultActivity) Host.follow(search);
        assertEquals("拉布拉多主播14", text(cell(users(result, 1), 0), R.id.tv_nick));
    }

    /**
     * Appends the token as one more query parameter, so the path must already contain a query.
     */
    private static JsonObject get(String token, String path) throws Exception {
        return ListScreens.get(path + "&token=" + token);
    }

    @Test
    public void searchKeepsToTheOnlineTimeAndRefusesBadFilters() throws Exception {
        String token = signIn(server, "10001");
        // 10012 was last online 90 s ago, 10003 10 minutes ago (its room has ended).
        String online = get(token, "search?gender=-1&time=1&page=0&num=100").toString();
        assertTrue(online.contains("\"10012\"") && !online.contains("\"10003\"") && !online.contains("\"10001\""));
        assertTrue(get(token, "search?gender=-1&time=2&page=0&num=100").toString().contains("\"10003\""));
        // A time of 9, an unknown city and an empty keyword each return api_code 400.
        assertEquals("400", get(token, "search?time=9").get("api_code").getAsString());
        assertEquals("400", get(token, "search?city=9999").get("api_code").getAsString());
        assertEquals("400", get(token, "search-friend?keyword=").get("api_code").getAsString());
    }
}
