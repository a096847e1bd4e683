/*
 * Adds a background fill under the inherited waves, separately set front and back colours, and
 * animated level changes. setProgress(target, true) runs a one-second ValueAnimator from the
 * current progress whose frames call the base setProgress; only a run that ends without a cancel
 * sets the exact target and calls the listener. progressAnimator holds the single running
 * animation, and each new request, init(), stopAnimation() and detach cancel it first.
 */
package com.ixmetra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.ixmetra.animation.AnimatorScale;

/**
 * Wave view of the profile setup screens: a background colour behind two waves in their own
 * colours. setProgress(value, true) animates the level to the value and reports it to the
 * OnProgressListener when it gets there.
 */
public class WaveViewProfile extends WaveView {
    public interface OnProgressListener {
        void onProgress(boolean success, long progress, long maxValue);
    }

    private int bgColor = 0;
    private OnProgressListener progressListener;
    private ValueAnimator progressAnimator;

    public WaveViewProfile(Context context) {
        super(context);
    }

    public WaveViewProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops a running level animation and restarts the wave from empty.
     */
    public void init() {
        cancelProgressAnimator();
        reset();
    }

    public void setMax(int max) {
        // The cast selects WaveView.setMax(long); without it this overload would call itself.
        setMax((long) max);
    }

    public void setbgColor(int color) {
        this.bgColor = color;
        invalidate();
    }

    public void setWave2Color(int color) {
        this.wave2Color = color;
        invalidate();
    }

    @Override
    public void setWaveColor(int color) {
        // Unlike the base setter, leaves wave2Color alone, so the back colour comes only from
        // setWave2Color.
        this.waveColor = color;
        invalidate();
    }

    public void setProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public void setProgress(long target, boolean animate) {
        cancelProgressAnimator();
        if (!animate) {
            setProgress(target);
            notifyProgress(true);
            return;
        }
        AnimatorScale.resetDurationScale();
        progressAnimator = ValueAnimator.ofFloat(progress, target);
        progressAnimator.setDuration(1000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Truncates each frame's value, e.g. 49.7 becomes 49.
                setProgress((long) (float) (Float) animation.getAnimatedValue());
            }
        });
        final long end = target;
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator.cancel() calls onAnimationCancel and then onAnimationEnd, so this
                // flag keeps a cancelled run from setting its target or notifying.
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    // Sets the exact target, so the final level does not depend on the last
                    // frame's truncation.
                    setProgress(end);
                    notifyProgress(true);
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Stops the level animation and the wave motion.
     */
    public void stopAnimation() {
        cancelProgressAnimator();
        // The base onDraw stops posting frames; reset(), reached through init(), turns motion back
        // on.
        running = false;
    }

    private void cancelProgressAnimator() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    private void notifyProgress(boolean success) {
        if (progressListener != null) {
            progressListener.onProgress(success, progress, max);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A colour of 0 means no background; it is drawn before super so the waves cover it.
        if (bgColor != 0) {
            canvas.drawColor(bgColor);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelProgressAnimator();
        super.onDetachedFromWindow();
    }
}
