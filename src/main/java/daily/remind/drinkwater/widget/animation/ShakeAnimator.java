/*
 * Shakes the drop image: it grows slightly, tips to 15 degrees, wobbles back and forth, then
 * shrinks back to its normal size. buildAnimator fills the shared animatorSet field with two
 * sequences played together and returns it, and start() runs it at once. cancel() and isRunning()
 * look at that same field, so they act on the shake started last.
 */
package daily.remind.drinkwater.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import daily.remind.drinkwater.R;

public class ShakeAnimator {
    public ShakeAnimator(Activity activity, View container) {
        this.container = (ViewGroup) container;
        imageView = this.container.findViewById(R.id.drop);
        this.animatorSet = new AnimatorSet();
    }

    public ViewGroup container;

    private ImageView imageView;

    private AnimatorSet animatorSet;

    /**
     * The head sequence drives the view: a 300 ms grow-and-tilt, a 750 ms wobble and a 500 ms
     * shrink, about 1.55 s in all. The bottom sequence runs beside it with the mirrored angle
     * values.
     */
    private AnimatorSet buildAnimator(final View view) {
        AnimatorSet animatorSet1 = new AnimatorSet();
        // Grows the view to 1.2 times and shifts it 3 px left; animatorSet2 undoes both.
        animatorSet1.play(ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("ScaleX", 1, 1.2f),
                PropertyValuesHolder.ofFloat("ScaleY", 1, 1.2f),
                PropertyValuesHolder.ofFloat("translationX", 0, -3)
        ));
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("ScaleX", 1.2f, 1),
                PropertyValuesHolder.ofFloat("ScaleY", 1.2f, 1),
                PropertyValuesHolder.ofFloat("translationX", -3, 0)
        ));
        animatorSet2.setDuration(500);
        // Rotation is set in degrees from the animated value through the listener rather than by
        // property name, so it overwrites any rotation the view already had.
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0, 15);
        valueAnimator1.setInterpolator(new LinearInterpolator());
        valueAnimator1.setRepeatCount(0);
        valueAnimator1.setDuration(150);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRotation((Float) animation.getAnimatedValue());
            }
        });

        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(animatorSet1, valueAnimator1);
        // The set's duration is applied to both children, so the 0 to 15 degree tilt takes 300 ms
        // instead of its own 150 ms and ends together with the grow.
        animatorSet3.setDuration(300);

        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(15, 0);
        valueAnimator2.setInterpolator(new LinearInterpolator());
        // With four repeats in REVERSE mode the animator makes five 150 ms passes (15 to 0, 0 to
        // 15, 15 to 0, 0 to 15 and 15 to 0), so the wobble lasts 750 ms and leaves the view
        // upright.
        valueAnimator2.setRepeatCount(4);
        valueAnimator2.setDuration(150);
        valueAnimator2.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRotation((Float) animation.getAnimatedValue());
            }
        });

        AnimatorSet noTiltSet = new AnimatorSet();
        AnimatorSet tailSet = new AnimatorSet();
        tailSet.setDuration(500);

        ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(0, -15);
        valueAnimator3.setInterpolator(new LinearInterpolator());
        valueAnimator3.setRepeatCount(0);
        valueAnimator3.setDuration(150);
        valueAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        AnimatorSet downSet = new AnimatorSet();
        downSet.playTogether(noTiltSet, valueAnimator3);
        downSet.setDuration(150);

        ValueAnimator valueAnimator4 = ValueAnimator.ofFloat(-15, 0);
        valueAnimator4.setInterpolator(new LinearInterpolator());
        // Same five-pass, 750 ms timing as valueAnimator2, mirrored between -15 and 0, so the
        // bottom sequence keeps pace with the head through the wobble.
        valueAnimator4.setRepeatCount(4);
        valueAnimator4.setDuration(150);
        valueAnimator4.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });

        AnimatorSet head = new AnimatorSet();
        // Order matters: the wobble starts from the 15 degrees the tilt ends on, and the shrink
        // waits until the view is upright again.
        head.playSequentially(animatorSet3, valueAnimator2, animatorSet2);



        AnimatorSet bottom = new AnimatorSet();
        bottom.playSequentially(downSet, valueAnimator4, tailSet);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Both sequences start at the same moment and share this set's listener and interpolator.
        animatorSet.playTogether(head, bottom);
        return animatorSet;
    }

    /**
     * Does nothing unless the shake is running.
     */
    public void cancel() {
        if (this.animatorSet != null && this.animatorSet.isRunning()) {
            this.animatorSet.cancel();
        }
    }

    public boolean isRunning() {
        return this.animatorSet != null && this.animatorSet.isRunning();
    }

    public void start() {
        buildAnimator(imageView).start();
    }
}
