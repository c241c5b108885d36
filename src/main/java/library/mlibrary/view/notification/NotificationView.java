/*
 * A static factory keeps the five arguments unchanged. Each show call does all the work: it finds
 * the container by id, moves the content into it, measures it, then builds an enter and an exit
 * animator from the effect. Only the end of the enter starts the exit, and only the end of the
 * exit removes the content. No state of this object changes between calls.
 */
package library.mlibrary.view.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a view for a while at the top of a container of an activity: it comes in with an effect,
 * stays for the configured time, goes out and is removed.
 */
public class NotificationView {
    private final Activity mActivity;
    private final Effects mEffect;
    private final int mContainerId;
    private final View mContent;
    private final Configuration mConfiguration;

    private NotificationView(Activity activity, Effects effect, int containerId, View content, Configuration configuration) {
        mActivity = activity;
        mEffect = effect;
        mContainerId = containerId;
        mContent = content;
        mConfiguration = configuration;
    }

    public static NotificationView build(Activity activity, Effects effect, int containerId, View content, Configuration configuration) {
        return new NotificationView(activity, effect, containerId, content, configuration);
    }

    public void show() {
        // Nothing happens when the activity has no view with this id or is finishing; the cast
        // expects the id to name a ViewGroup.
        final ViewGroup container = (ViewGroup) mActivity.findViewById(mContainerId);
        if (container == null || mActivity.isFinishing()) {
            return;
        }
        // A view may have only one parent, so the content is detached first, also from this same
        // container after an earlier show.
        if (mContent.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContent.getParent()).removeView(mContent);
        }
        container.addView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured now so the effect knows the height before the first layout.
        mContent.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The exit waits for the display time after it is started, so with the defaults of 500 and
        // 1500 ms the content enters over 500 ms, stays 1500 ms, leaves over 500 ms and is gone
        // about 2500 ms after show.
        final Animator exit = mEffect.exit(mContent, mConfiguration.animDuration);
        exit.setStartDelay(mConfiguration.displayDuration);
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(mContent);
            }
        });
        Animator enter = mEffect.enter(mContent, mConfiguration.animDuration);
        enter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Starting the exit here, not beside the enter, makes the two run one after the
                // other.
                exit.start();
            }
        });
        enter.start();
    }
}
