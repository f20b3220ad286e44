/*
 * Turns a needle image to a given angle with a rotation animation about its centre. The last angle
 * is kept in a static field so each turn starts where the previous one ended.
 */
package com.jalvivio.enjoywifi.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateNeedleUtil {

    /**
     * This one angle serves every view passed in, so turning a second needle starts from the first
     * needle's angle.
     */
    private static float mLastAngle = 0L;
    private static final int resetTime = 2 * 1000;
    private static final int duringTimeLong = 2 * 1000;  //持续的时间（毫秒）
    private static final int duringTimeShort = 1 * 500;  //持续的时间（毫秒）

    /**
     * For example, after a turn to 30, a call with 90 animates from 30 to 90 over 1000 ms and
     * stores 90; a call with -5 then animates from 90 to 90, leaving the needle still.
     */
    public static void rotateImage(ImageView view, float degrees) {
        float angle = degrees < 0.0f ? mLastAngle : degrees;  //如果小于0，则角度不发生变化,为此方法可以实现共用
        RotateAnimation rotateAnimation = new RotateAnimation(mLastAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 参数分别是
        // 旋转开始角度、旋转结束角度、X轴中心点旋转方式、X轴坐标、Y轴中心点旋转方式、Y轴坐标,这里用的是相对方式，0.5f就代表以自己中心点旋转
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setFillAfter(true);    //如果不设置设置此属性动画和效果不会同步
        view.startAnimation(rotateAnimation);
        mLastAngle = angle;
    }

    /**
     * Zeroes the stored angle, then plays a 0-to-0 rotation without fill-after for resetTime ms;
     * this replaces the running animation, so the needle goes back to its unrotated position.
     */
    public static void reset(ImageView imageView) {
        mLastAngle = 0;
        RotateAnimation rotateAnimation = new RotateAnimation(mLastAngle, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 参数分别是
        // 旋转开始角度、旋转结束角度、X轴中心点旋转方式、X轴坐标、Y轴中心点旋转方式、Y轴坐标,这里用的是相对方式，0.5f就代表以自己中心点旋转
        rotateAnimation.setDuration(resetTime);
        imageView.startAnimation(rotateAnimation);
    }

}
