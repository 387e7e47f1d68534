/*
 * Runs on the UI thread from HologramBaseFragment.animateProcess: it shows the fragment's progress
 * bar, hides the record button and animates the bar from from to to over duration milliseconds,
 * with ProgressUpdateListener applying each value.
 */
package app.hologram;

import android.animation.ValueAnimator;
import android.view.View;

public class ProgressRunnable implements Runnable {

    public final HologramBaseFragment fragment;

    public final int from, to, duration;

    public ProgressRunnable(HologramBaseFragment fragment, int from, int to, int duration) {
        this.fragment = fragment;
        this.from = from;
        this.to = to;
        this.duration = duration;
    }

    @Override
    public void run() {
        fragment.hologramRecordDuration.setVisibility(View.VISIBLE);
        fragment.hologramRecordButton.setVisibility(View.INVISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ProgressUpdateListener(this));
        animator.start();
    }
}
