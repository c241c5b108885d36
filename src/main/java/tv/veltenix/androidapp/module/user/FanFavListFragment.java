package tv.veltenix.androidapp.module.user;

import android.os.Bundle;

import tv.veltenix.androidapp.util.HttpUtils;

/**
 * The signed-in user's fans (argument "type" 0, fans?) or followed users (1, follows?), page by
 * page.
 */
public class FanFavListFragment extends UserListFragment {
    private int type = 0;

    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
    }

    @Override
    protected String queryPath(HttpUtils.RequestParam params) {
        return type == 1 ? "follows?" : "fans?";
    }
}
