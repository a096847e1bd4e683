/*
 * Draws a fixed set of translucent white circles that climb from below the bottom edge to above
 * the top, fading as they rise. A ValueAnimator started on attach writes a 0..1 fraction and
 * invalidates, and onDraw turns that fraction plus each bubble's random phase into a position and
 * an alpha. Detaching or stopAnimation() cancels and nulls the animator, which also makes onDraw
 * draw nothing. A FrameLayout draws its children after onDraw, so the bubbles sit behind any child
 * views.
 */
package com.ixmetra;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.ixmetra.animation.AnimatorScale;

import java.util.Random;

/**
 * Layout that draws small bubbles rising from its bottom edge while it is attached, until
 * stopAnimation() is called.
 */
public class TxBubbleLayout extends FrameLayout {
    private static final int BUBBLE_COUNT = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] bubbleX = new float[BUBBLE_COUNT];
    private final float[] bubbleRadius = new float[BUBBLE_COUNT];
    private final float[] bubbleOffset = new float[BUBBLE_COUNT];
    private ValueAnimator animator;
    private float fraction;

    public TxBubbleLayout(Context context) {
        this(context, null);
    }

    public TxBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this no bubble is ever drawn.
        setWillNotDraw(false);
        paint.setColor(0x80FFFFFF);
        float density = context.getResources().getDisplayMetrics().density;
        Random random = new Random();
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            bubbleX[i] = random.nextFloat();
            // nextInt(5) gives 0..4, so radii run from 2 to 6 dp; at density 3 that is 6 to 18 px.
            bubbleRadius[i] = (2 + random.nextInt(5)) * density;
            bubbleOffset[i] = random.nextFloat();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private void startAnimation() {
        // Keeps a repeated attach from starting a second animator.
        if (animator != null) {
            return;
        }
        AnimatorScale.resetDurationScale();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (animator == null || width == 0 || height == 0) {
            return;
        }
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            // Each bubble rises at its own phase and starts again at the bottom.
            float t = (fraction + bubbleOffset[i]) % 1f;
            // Moves from y = height + r at t = 0, fully below the edge, to y = -r at t = 1, fully
            // above it; with height 300 and r 6, t 0.5 gives 150.
            float y = height + bubbleRadius[i] - t * (height + 2 * bubbleRadius[i]);
            paint.setAlpha((int) (128 * (1 - t)));
            canvas.drawCircle(bubbleX[i] * width, y, bubbleRadius[i], paint);
        }
    }
}
