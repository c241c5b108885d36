package tv.veltenix.androidapp.base;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.ArrayList;

import tv.veltenix.androidapp.config.Preferences;
import tv.veltenix.androidapp.entity.UserInfo;

/**
 * The application: keeps the signed-in user (stored across starts), the login type, the
 * settings from config? and the open screens, so that the app can be closed as a whole.
 */
public class App extends Application {
    private static App sApp;

    /** RMB to in-app currency rate, from config? */
    public float RMB_XNB;

    private UserInfo mUserInfo;
    private XMPPTCPConnection mXmppConnection;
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
        getPreferences().edit().putString(Preferences.USERINFO, userInfo == null ? null : new Gson().toJson(userInfo)).commit();
    }

    public void setLoginType(String type) {
        getPreferences().edit().putString(Preferences.LOGINTYPE, type).commit();
    }

    public void initXmpp(XMPPTCPConnection connection) {
        mXmppConnection = connection;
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
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
