/*
 * Checks MainActivity's tabs, its "+" menu, the chat service it starts, the unread badge and tab
 * switches posted through EventBus. setUp resets the server, puts a user with id 10002 and a token
 * straight into App and builds the activity, so no login screen is involved. The shows helper
 * tests whether a fragment is visible in the activity's manager. The plus helper opens the menu
 * dialog, taps one option and returns the activity start recorded next.
 */
package tv.veltenix.androidapp.module.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Host;
import stubhost.HostRunner;
import tv.veltenix.androidapp.R;
import tv.veltenix.androidapp.base.App;
import tv.veltenix.androidapp.db.chat.ConversationTable;
import tv.veltenix.androidapp.db.chat.ConversationTableManager;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.entity.event.CalculationUnreadEvent;
import tv.veltenix.androidapp.entity.event.SkipToVipBuyEvent;
import tv.veltenix.androidapp.module.found.FoundFragment;
import tv.veltenix.androidapp.module.found.dynamic.PublishActivity;
import tv.veltenix.androidapp.module.found.dynamic.VideoRecordActivity;
import tv.veltenix.androidapp.module.live.LiveFragment;
import tv.veltenix.androidapp.module.message.XmppService;
import tv.veltenix.androidapp.module.personal.PersonalFragment;
import tv.veltenix.androidapp.module.room.PlayLiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub's tabs, "+" menu, chat service, unread count and tab switches by event. */
@RunWith(HostRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Host.server().reset();
        // The user is stored before the activity is built, so the screen is created as signed in.
        UserInfo user = new UserInfo();
        user.setUserid("10002");
        user.setToken("t");
        App.getApp().setUserInfo(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private boolean shows(Class<?> fragment) {
        // Only visible instances count, so a tab fragment that is added but hidden does not match.
        return main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> fragment.isInstance(f) && f.isVisible());
    }

    private Intent plus(int option) {
        main.findViewById(R.id.iv_plus).performClick();
        // The latest dialog is the menu the tap just opened.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tabsMenuAndChatService() {
        // The chat service start is recorded when the screen is created. Robolectric does not run
        // the service.
        assertEquals(XmppService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(shows(LiveFragment.class));
        main.findViewById(R.id.tv_personal).performClick();
        assertTrue(shows(PersonalFragment.class) && !shows(LiveFragment.class));
        assertTrue(main.findViewById(R.id.tv_personal).isSelected());

        assertEquals(PublishActivity.class.getName(), plus(R.id.picLL).getComponent().getClassName());
        assertEquals(PlayLiveActivity.class.getName(), plus(R.id.liveLL).getComponent().getClassName());
        // The video option asks for permissions first. Each pending request is granted, with a
        // pause after each, until none is left.
        plus(R.id.videoLL);
        while (Host.answerPermission(main, true)) {
            Host.pass(50);
        }
        Intent next;
        // Recorded starts without a component are skipped until the first one that names a screen.
        while ((next = shadowOf(main).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        assertEquals(VideoRecordActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unreadCountAndSkipEvents() {
        TextView unread = (TextView) main.findViewById(R.id.tv_unread);
        assertEquals(View.GONE, unread.getVisibility());
        // Two conversations with unread counts 2 and 3, for remote ids 10002 and 10003.
        for (int count : new int[]{2, 3}) {
            ConversationTable conversation = new ConversationTable();
            conversation.setSelfid("10002");
            conversation.setRemoteid("1000" + count);
            conversation.setUnreadcount(count);
            ConversationTableManager.getInstance().insertWithId(conversation);
        }
        // The event makes the screen recount from the table: 2 + 3 = 5.
        EventBus.getDefault().post(new CalculationUnreadEvent());
        assertEquals("5", unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());

        // This event switches to the found tab with its market entry selected. The pause lets the
        // switch run.
        EventBus.getDefault().post(new SkipToVipBuyEvent(0));
        Host.pass(200);
        assertTrue(shows(FoundFragment.class));
        assertTrue(main.findViewById(R.id.tv_found).isSelected());
        assertTrue(main.findViewById(R.id.tv_market).isSelected());
    }
}
