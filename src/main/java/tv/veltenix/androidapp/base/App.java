/*
 * Holds process-wide state reached through getApp. That state is the signed-in user, cached in
 * memory and kept as Gson JSON in one private preferences file that also holds the login type and
 * the saved gift and mount lists. It also covers the chat connection given to initXmpp and the
 * live activities tracked by lifecycle callbacks. saveUserInfo turns a user detail answer into the
 * stored user through userInfoTrans. cancelAccount undoes the sign-in, and exitApplication
 * finishes the tracked activities and can end the process.
 */
package tv.veltenix.androidapp.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.ArrayList;

import library.mlibrary.util.log.LogDebug;
import tv.veltenix.androidapp.config.Preferences;
import tv.veltenix.androidapp.entity.UserInfo;
import tv.veltenix.androidapp.pojo.login.UserDetailResponse;
import tv.veltenix.androidapp.pojo.room.GiftListResponse;
import tv.veltenix.androidapp.pojo.shop.zuojia.HorseListResponse;

/**
 * The application: keeps the signed-in user (stored across starts), the login type, the
 * settings from config? and the open screens, so that the app can be closed as a whole.
 */
public class App extends Application {
    /**
     * Set in onCreate, so getApp returns null before the application has been created.
     */
    private static App sApp;

    /** RMB to in-app currency rate, from config? */
    public float RMB_XNB;

    /**
     * A lazy cache of the stored user. Null means it has not been loaded yet, or no user is
     * stored.
     */
    private UserInfo mUserInfo;
    private XMPPTCPConnection mXmppConnection;
    /**
     * Activities in creation order, added on create and removed on destroy by the callbacks
     * registered in onCreate.
     */
    private final ArrayList<Activity> mActivities = new ArrayList<Activity>();

    public static App getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(Preferences.USERINFO, MODE_PRIVATE);
    }

    public UserInfo getUserInfo() {
        // Preferences are read only while the cache is null, so with no stored user every call
        // reads again and returns null.
        if (mUserInfo == null) {
            String json = getPreferences().getString(Preferences.USERINFO, null);
            if (json != null) {
                mUserInfo = new Gson().fromJson(json, UserInfo.class);
            }
        }
        return mUserInfo;
    }

    /**
     * Stores the user for later starts; null forgets it.
     */
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        // A null string removes the key, and commit writes synchronously on the calling thread.
        getPreferences().edit().putString(Preferences.USERINFO, userInfo == null ? null : new Gson().toJson(userInfo)).commit();
    }

    /**
     * Copies the users/detail answer into userInfo (the token stays) and returns it.
     */
    public UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse response) {
        userInfo.setUserid(response.getId());
        userInfo.setNickName(response.getNickname());
        userInfo.setUpdate_avatar_time(response.getUpdate_avatar_time());
        userInfo.setPerson_verify(response.getPerson_verify());
        userInfo.setUserNumber(response.getHaoma());
        // a special number replaces the user's own number (unique_id)
        userInfo.setLianghao(response.getHaoma() != null && response.getUnique_id() != null
                && !response.getHaoma().equals(response.getUnique_id()));
        // Only gender "1" sets man; any other value, null included, sets false.
        userInfo.setMan("1".equals(response.getGender()));
        userInfo.setRankid(response.getRank_id());
        userInfo.setFavnum(response.getFollow_num());
        userInfo.setFannum(response.getFans_num());
        userInfo.setPoint(response.getTicket());
        userInfo.setTotalpoint(response.getTotal_ticket());
        userInfo.setTotalcost(response.getTotal_send_gift());
        userInfo.setBalance(response.getBalance());
        userInfo.setVip_util(response.getVip_util());
        userInfo.setShowcover(response.getLive_banner());
        userInfo.setCity(response.getHometown_city());
        userInfo.setSummary(response.getSummary());
        userInfo.setPush_video_add2(response.getPush_video_add());
        // Without switchs the push flag keeps its previous value.
        if (response.getSwitchs() != null) {
            userInfo.setPushOn(response.getSwitchs().getPush_on() == 1);
        }
        // Both bindings are cleared first, so a binding the answer no longer lists disappears. In
        // the loop, type "1" sets the mobile, and type "4" sets WXOAuth with a second argument
        // that is true unless force is "1". A later entry of the same type overwrites an earlier
        // one.
        userInfo.setBindMobile(null);
        userInfo.setWxOAuth(null);
        if (response.getOauths() != null) {
            for (UserDetailResponse.Oauths oauth : response.getOauths()) {
                if ("1".equals(oauth.getType())) {
                    userInfo.setBindMobile(oauth.getExternal_uid());
                } else if ("4".equals(oauth.getType())) {
                    userInfo.setWxOAuth(new UserInfo.WXOAuth(oauth.getExternal_name(), !"1".equals(oauth.getForce())));
                }
            }
        }
        return userInfo;
    }

    /**
     * Stores the signed-in user's users/detail answer; false when there is no signed-in user or
     * the answer is not about them.
     */
    public boolean saveUserInfo(UserDetailResponse response) {
        UserInfo userInfo = getUserInfo();
        // An answer with a null id is taken as the current user's. A stored user "42" with an
        // answer for "43" returns false.
        if (response == null || userInfo == null || (response.getId() != null && !response.getId().equals(userInfo.getUserid()))) {
            return false;
        }
        // userInfoTrans changes the cached user in place, so if it throws partway, memory may hold
        // a partly updated user while preferences keep the old one.
        try {
            setUserInfo(userInfoTrans(userInfo, response));
            return true;
        } catch (Exception e) {
            LogDebug.e(e);
            return false;
        }
    }

    /**
     * Signs the user out: forgets the user and the login type, closes the chat connection and
     * removes the app's notifications.
     */
    public void cancelAccount(Activity activity) {
        setUserInfo(null);
        getPreferences().edit().remove(Preferences.LOGINTYPE).commit();
        // The field is cleared first, so getXmppConnection returns null at once. disconnect runs
        // on its own thread, off the caller's.
        final XMPPTCPConnection connection = mXmppConnection;
        mXmppConnection = null;
        if (connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }).start();
        }
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void saveGiftListToPreference(ArrayList<GiftListResponse.Gift> gifts) {
        // The whole list is replaced. A null list is stored as the JSON "null", which reads back
        // as an empty list.
        getPreferences().edit().putString(Preferences.GIFTLIST, new Gson().toJson(gifts)).commit();
    }

    /**
     * The gift list saved last; empty when none.
     */
    public ArrayList<GiftListResponse.Gift> getGiftListFromPreference() {
        ArrayList<GiftListResponse.Gift> gifts = fromPreference(Preferences.GIFTLIST, new TypeToken<ArrayList<GiftListResponse.Gift>>() {
        });
        return gifts == null ? new ArrayList<GiftListResponse.Gift>() : gifts;
    }

    /**
     * The mount (horse) groups saved under HORSELIST; empty when none.
     */
    public ArrayList<HorseListResponse.HorseGroup> getHorseListFromPreference() {
        ArrayList<HorseListResponse.HorseGroup> horses = fromPreference(Preferences.HORSELIST, new TypeToken<ArrayList<HorseListResponse.HorseGroup>>() {
        });
        return horses == null ? new ArrayList<HorseListResponse.HorseGroup>() : horses;
    }

    /**
     * Returns null when the key is absent or the JSON does not parse, and callers turn that into
     * an empty list. The TypeToken carries the generic element type Gson needs.
     */
    private <T> T fromPreference(String key, TypeToken<T> type) {
        String json = getPreferences().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type.getType());
        } catch (Exception e) {
            LogDebug.e(e);
            return null;
        }
    }

    /**
     * The open screens, oldest first.
     */
    public ArrayList<Activity> getActivityStack() {
        // A copy, so callers can loop over it while activities remove themselves on destroy.
        return new ArrayList<Activity>(mActivities);
    }

    public void setLoginType(String type) {
        getPreferences().edit().putString(Preferences.LOGINTYPE, type).commit();
    }

    public void initXmpp(XMPPTCPConnection connection) {
        // Replaces the stored reference without disconnecting any earlier one.
        mXmppConnection = connection;
    }

    /**
     * The chat connection, null before XmppService made it or after sign-out.
     */
    public XMPPTCPConnection getXmppConnection() {
        return mXmppConnection;
    }

    /**
     * Closes every screen and ends the process.
     */
    public void exitApplication() {
        exitApplication(true);
    }

    /**
     * Closes every screen; killProcess also ends the process.
     */
    public void exitApplication(boolean killProcess) {
        // A copy is looped so that changes from the lifecycle callbacks cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        if (killProcess) {
            // The process ends at once, so activities just asked to finish may not reach
            // onDestroy.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
