package tv.veltenix.androidapp.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import stubhost.Host;
import stubhost.HostRunner;
import stubserver.StubServer;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.module.live.city.CitySelectedActivity;
import tv.veltenix.androidapp.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: user search by keyword and by filters, with the city and star pickers. */
@RunWith(HostRunner.class)
public class SearchTest {
    private StubServer server;
    private String token;

    @Before
    public void setUp() {
        server = Host.server();
        server.reset();
    }

    /** Signs the user in, with the VIP end the Me tab stores from users/detail. */
    private void signIn(String userId) {
        UserInfo user = new UserInfo();
        user.setUserid(userId);
        synchronized (server.state) {
            token = server.state.newToken(server.state.userById(userId));
            user.setVip_util(server.state.userById(userId).vip_util);
        }
        user.setToken(token);
        App.getApp().setUserInfo(user);
    }

    private static RecyclerView users(FragmentActivity screen, int count) {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Host.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserListFragment && f.isVisible()) {
                    list[0] = f.getView().findViewById(R.id.rv_users);
                    return list[0].getAdapter().getItemCount() == count;
                }
            }
            return false;
        }, 5000));
        Host.pass(200);
        return list[0];
    }

    private static View row(RecyclerView list, int position, int count) {
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == count, 5000));
        Host.pass(200);
        list.scrollToPosition(position);
        Host.pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks the row in the picker screen and hands its answer back to the search screen. */
    private static void pick(Activity search, Activity picker, int listId, int position, int count) {
        row((RecyclerView) picker.findViewById(listId), position, count).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(search).receiveResult(new Intent(search, picker.getClass()), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private JsonObject get(String path) throws Exception {
        URL url = new URL(System.getProperty("tv.veltenix.host") + "v2/" + path + "&token=" + token);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    @Test
    public void keywordListsMatchingUsersAndFiltersFindTheMatchingOnes() {
        signIn("10001");
        // 10014's own birthday (as users/save keeps it): 21 or 22 years old, 射手座.
        synchronized (server.state) {
            server.state.userById("10014").birthday = (LocalDate.now().getYear() - 22) + "-12-01";
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.searchRL).performClick();
        SearchActivity search = (SearchActivity) Host.follow(main);

        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.setText("主播1");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = users(search, 10);
        assertEquals("比熊主播10", text(row(found, 0, 10), R.id.tv_nick));
        row(found, 0, 10).performClick();
        assertEquals("10010", shadowOf(search).getNextStartedActivity().getStringExtra("userinfo"));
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
        row((RecyclerView) city.findViewById(R.id.rv_province), 2, 8).performClick();
        pick(search, city, R.id.rv_city, 0, 3);
        assertEquals("杭州", text(search.getWindow().getDecorView(), R.id.tv_city));
        search.findViewById(R.id.tv_star).performClick();
        Activity star = Host.follow(search);
        assertEquals(StarMatchActivity.class, star.getClass());
        pick(search, star, R.id.rv_star, 8, 12);
        assertEquals("射手座", text(search.getWindow().getDecorView(), R.id.tv_star));

        search.findViewById(R.id.tv_submit).performClick();
        SearchResultActivity result = (SearchResultActivity) Host.follow(search);
        assertEquals("拉布拉多主播14", text(row(users(result, 1), 0, 1), R.id.tv_nick));
    }

    @Test
    public void advancedFiltersAreForVipsAndAnEmptyResultSaysSo() {
        signIn("10002");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.tv_age).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("会员高级筛选为会员专享\n是否立即加入会员？", text(prompt.getWindow().getDecorView(), R.id.tv_content));
        prompt.cancel();
        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.setText("没有这个人");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.waitFor(() -> "没有找到符合条件的用户".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void searchKeepsToTheOnlineTimeAndRefusesBadFilters() throws Exception {
        signIn("10001");
        // 10012 was last online 90 s ago, 10003 10 minutes ago (its room has ended).
        String online = get("search?gender=-1&time=1&page=0&num=100").toString();
        assertTrue(online.contains("\"10012\"") && !online.contains("\"10003\"") && !online.contains("\"10001\""));
        assertTrue(get("search?gender=-1&time=2&page=0&num=100").toString().contains("\"10003\""));
        assertEquals("400", get("search?time=9").get("api_code").getAsString());
        assertEquals("400", get("search?city=9999").get("api_code").getAsString());
        assertEquals("400", get("search-friend?keyword=").get("api_code").getAsString());
    }
}
