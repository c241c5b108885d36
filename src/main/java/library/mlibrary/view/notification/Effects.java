package library.mlibrary.view.notification;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * How a notification comes in and goes out.
 */
public enum Effects {
    /** Slides down from above the top of its container, and back up. */
    slideOnTop {
        @Override
        Animator enter(View view, long duration) {
            return ObjectAnimator.ofFloat(view, "translationY", -view.getMeasuredHeight(), 0).setDuration(duration);
        }

        @Override
        Animator exit(View view, long duration) {
            return ObjectAnimator.ofFloat(view, "translationY", 0, -view.getMeasuredHeight()).setDuration(duration);
        }
    };

    abstract Animator enter(View view, long duration);

    abstract Animator exit(View view, long duration);
}
