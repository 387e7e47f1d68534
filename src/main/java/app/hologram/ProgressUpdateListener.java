/*
 * Copies each integer from the ValueAnimator started by ProgressRunnable into the fragment's
 * progress bar, reaching it through the runnable's fragment reference.
 */
package app.hologram;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final ProgressRunnable runnable;

    public ProgressUpdateListener(ProgressRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animator) {
        this.runnable.fragment.hologramRecordDuration.setProgress((int) animator.getAnimatedValue());
    }
}
