package library.mlibrary.util.common;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents for other apps.
 */
public class IntentUtil {

    /**
     * Opens url in the browser.
     */
    public static Intent getExplorerIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
