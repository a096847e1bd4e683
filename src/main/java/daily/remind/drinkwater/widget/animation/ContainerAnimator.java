/*
 * Plays a two-phase reveal on a container. First the image inside it grows to double size. Then
 * the container shrinks from full screen height to the tips height while the image slides left and
 * scales back down. start() builds both phases and chains them on the shared animatorSet field,
 * which cancel() and isRunning() also check. When the second phase ends, endListener hides the
 * image and shows the tips layout.
 */
package daily.remind.drinkwater.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.utils.UnitConverter;

public class ContainerAnimator {
    private ImageView image;
    private RelativeLayout layout;

    public ContainerAnimator(Activity activity,View container) {
        this.container = (ViewGroup) container;
        RelativeLayout head = this.container.findViewById(R.id.head);

        image = this.container.findViewById(R.id.image);
        layout = this.container.findViewById(R.id.tips);
        ImageView tipsImage=container.findViewById(R.id.tips_image);
        LinearLayout linearLayout=container.findViewById(R.id.tips_layout);
        TextView textTitle=container.findViewById(R.id.tips_text_title);
        TextView tipsDetail=container.findViewById(R.id.tips_detail);
        this.animatorSet = new AnimatorSet();
    }

    public ViewGroup container;

    private AnimatorSet animatorSet;


    /**
     * Builds the second phase as three animations started together; the returned set is not
     * stored, so the caller decides when it runs.
     */
    AnimatorSet buildAnimator(Activity activity) {
        int height = UnitConverter.getScreenHeight(activity);
        int endHeight = getContext().getResources().getDimensionPixelSize(R.dimen.tips_height);
        // Animates the container's layout height in pixels, e.g. from a 1920 px screen down to the
        // tips_height dimension, re-applying the params on each frame so the parent lays it out
        // again; the container must already have layout params, that is, sit in a parent.
        ValueAnimator animator1 = ValueAnimator.ofInt(height, endHeight);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                container.setLayoutParams(params);
            }
        });
        animator1.setDuration(500);



        // The shift is half the screen width minus half the image width minus 75 dp; e.g. 1080 px
        // wide, a 200 px image and 75 dp = 225 px give 540 - 100 - 225 = 215 px to the left.
        // getWidth() is read when start() runs, so before layout it is zero and the offset leaves
        // out the image.
        float width = UnitConverter.getScreenWidth(activity)/2-image.getWidth()/2- UnitConverter.dpToPx(activity, 75);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(image,
                PropertyValuesHolder.ofFloat("translationX", 0, -width));
        animator2.setDuration(500);

        AnimatorSet animatorSet2 = new AnimatorSet();
        // Reverses the 1 to 2 growth from start(), so the image ends at its normal size.
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("ScaleX", 2, 1);
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("ScaleY", 2, 1);
        // A duration set on an AnimatorSet is applied to its children, so the scale-down lasts 500
        // ms and matches the other two animations.
        animatorSet2.setDuration(500);
        ObjectAnimator animator3 = ObjectAnimator
                .ofPropertyValuesHolder(image, propertyValuesHolderX, propertyValuesHolderY);
        animatorSet2.play(animator3);

        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(animator1, animator2, animatorSet2);
        return animatorSet3;
    }

    public void cancel() {
        if (this.animatorSet != null && this.animatorSet.isRunning()) {
            this.animatorSet.cancel();
        }
    }

    /**
     * Attached only to the second phase, so the swap happens after the container has finished
     * shrinking.
     */
    Animator.AnimatorListener endListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            image.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public void start(Activity activity, CharSequence title, CharSequence content) {
        AnimatorSet tail = new AnimatorSet();
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat("ScaleX", 1, 2);
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat("ScaleY", 1, 2);
        tail.setDuration(600);
        ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(image, propertyValuesHolderX, propertyValuesHolderY);
        tail.play(animator);

        AnimatorSet head = buildAnimator(activity);
        head.addListener(endListener);

        // Playing in sequence makes the 600 ms growth finish before the 500 ms shrink begins,
        // about 1.1 s in all.
        animatorSet.playSequentially(tail, head);
        animatorSet.start();
    }

    Context getContext() {
        return container.getContext();
    }

    public boolean isRunning() {
        return this.animatorSet != null && this.animatorSet.isRunning();
    }
}
