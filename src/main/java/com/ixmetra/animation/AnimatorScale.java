/*
 * Uses reflection to set ValueAnimator's static duration scale back to 1, so animations run at
 * their declared length.
 */
package com.ixmetra.animation;

import android.animation.ValueAnimator;

import java.lang.reflect.Field;

/**
 * 通过反射访问ValueAnimator的私有静态字段sDurationScale，用于将动画时长缩放重置为正常值
 */
public class AnimatorScale {

    private static Field getDurationScaleField() {
        Field f = null;
        try {
            f = ValueAnimator.class.getDeclaredField("sDurationScale");
            f.setAccessible(true);
        } catch (Exception ignored) {
        }
        return f;
    }

    /**
     * 将动画速度重置为正常状态
     */
    public static void resetDurationScale() {
        try {
            // The field is looked up twice, and setFloat gets a null target because the field is
            // static.
            if (getDurationScaleField() != null)
                getDurationScaleField().setFloat(null, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
