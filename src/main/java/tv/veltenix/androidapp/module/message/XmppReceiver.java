package tv.veltenix.androidapp.module.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import tv.veltenix.androidapp.entity.event.SkipToNewsEvent;
import tv.veltenix.androidapp.entity.event.XmppEvent;
import tv.veltenix.androidapp.module.main.MainActivity;
import tv.veltenix.androidapp.module.room.WatchLiveActivity;

/**
 * The tap on a push notification of XmppService (action "tv.veltenix.androidapp.XmppReceiver_action",
 * extra "entity"): WATCHLIVE opens the live room; the notice list has no screen of its own, so
 * NOTICELIST (and an event without a room) brings up the main screen; NEWS opens the news on the
 * Found tab.
 */
public class XmppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XmppEvent event = (XmppEvent) intent.getSerializableExtra("entity");
        Intent open;
        if (event.getType() == XmppEvent.WATCHLIVE && event.getRoomnumber() != null) {
            open = new Intent(context, WatchLiveActivity.class);
            open.putExtra("roomnumber", event.getRoomnumber());
        } else {
            open = new Intent(context, MainActivity.class);
            open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
        if (event.getType() == XmppEvent.NEWS) {
            EventBus.getDefault().post(new SkipToNewsEvent(0));
        }
    }
}
