/*
 * Wraps Android view animations used across screens: XML-defined rotations, fades and slides,
 * programmatic rotate, alpha and scale animations, and height-based collapse and expand. Several
 * variants take a Runnable that runs from onAnimationEnd, so callers can chain work after the
 * animation. Rotations go through correctAngle, which maps 90 to -90 and 270 to 90, both for
 * animated angles and for the final setRotation in childrenControlChangePosition. Most animations
 * set fillAfter so the last frame stays drawn. That changes only how the view is drawn, not its
 * layout bounds, visibility or touch area.
 */
package com.b1010.babymoments.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.b1010.babymoments.R;

public class AnimationHelper {

    /**
     * Plays the XML rotation from R.anim.anim_rotate with no end callback.
     */
    public static void rotate(Activity activity, View view)
    {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate);
        view.startAnimation(animation);
    }

    /**
     * Same rotation as the two-argument overload. The runnable runs on the UI thread when the
     * animation ends, so it must not be null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void rotate(Activity activity, View view, final Runnable runnable)
    {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Uses the slower R.anim.anim_rotate_slow resource and keeps its last frame; the runnable runs
     * when it ends and must not be null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void rotateCounterclockwise(Activity activity, View view, final Runnable runnable)
    {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate_slow);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Both angles pass through correctAngle before the view turns about its centre. For example, 0
     * to 270 becomes 0 to 90, and 0 to 90 becomes 0 to -90. With fillAfter the rotated drawing
     * stays after duration milliseconds, while the layout bounds stay unrotated.
     */
    public static void rotateWithAngleCorrection(View view, int fromAngle, int toAngle, int duration)
    {

        fromAngle = correctAngle(fromAngle);
        toAngle = correctAngle(toAngle);

        RotateAnimation rotate1 = new RotateAnimation(
                fromAngle,
                toAngle,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, // задаём ось вращения
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);// в центре view
        rotate1.setDuration(duration);
        rotate1.setRepeatCount(0);
        rotate1.setFillAfter(true); // сохраняем положение после завершения анимации
        view.startAnimation(rotate1);
    }

    /**
     * Uses a default duration of 350 ms.
     */
    public static void rotateWithAngleCorrection(View view, int fromAngle, int toAngle)
    {
        rotateWithAngleCorrection(view, fromAngle, toAngle, 350);
    }

    /**
     * Slides the view out with anim_translate_hide. Once it is hidden, the view is pinned to a
     * corner chosen by finaltoAngle (top left for 0 and 90, top right for 270), rotated to
     * correctAngle(finaltoAngle) and slid back in with anim_translate. Any other angle skips the
     * layout change but is still rotated and shown. The view must have RelativeLayout params, and
     * the 90 and 270 cases need a child with id layout_babies.
     */
    public static void childrenControlChangePosition(final View view, final int finaltoAngle, final Activity activity)
    {
        Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_translate_hide);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Upright position uses fixed margins of 25dp left and 50dp top. addRule with 0
                // clears the right alignment left over from the 270 case.
                if (finaltoAngle == 0){
                    RelativeLayout.LayoutParams childrenlayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        childrenlayoutParams.setMarginStart(Helper.getDpToPixels(25, activity));
                    }
                    childrenlayoutParams.setMargins(Helper.getDpToPixels(25, activity), Helper.getDpToPixels(50, activity), 0, 0);
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    view.setLayoutParams(childrenlayoutParams);
                } else if (finaltoAngle == 270) {
                    View babiesView = view.findViewById(R.id.layout_babies);

                    // A view turned a quarter about its centre is drawn shifted by half the
                    // difference between its width and height; for a 200x100 px child, delta is 50
                    // px. Taking delta off the side margin and adding it to the top keeps the
                    // rotated outline near the same 25dp/50dp spot.
                    int delta = (babiesView.getWidth() - babiesView.getHeight())/2;

                    int left = Helper.getDpToPixels(25 - Helper.getPixelsToDp(delta, activity), activity);
                    int top = Helper.getDpToPixels(50 + Helper.getPixelsToDp(delta, activity), activity);

                    RelativeLayout.LayoutParams childrenlayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Here the side inset goes into the end and right margins, because the
                        // view is aligned to the parent's right edge.
                        childrenlayoutParams.setMarginEnd(left);
                    }

                    childrenlayoutParams.setMargins(0, top, left, 0);
                    // Clears the left alignment set by the 0 or 90 cases, so the view is not bound
                    // to both parent edges at once.
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    view.setLayoutParams(childrenlayoutParams);


                } else if (finaltoAngle == 90){
                    // Same compensation as the 270 case, applied to the left margin with left
                    // alignment.
                    View babiesView = view.findViewById(R.id.layout_babies);

                    int delta = (babiesView.getWidth() - babiesView.getHeight())/2;

                    int left = Helper.getDpToPixels(25 - Helper.getPixelsToDp(delta, activity), activity);
                    int top = Helper.getDpToPixels(50 + Helper.getPixelsToDp(delta, activity), activity);

                    RelativeLayout.LayoutParams childrenlayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        childrenlayoutParams.setMarginStart(left);
                    }
                    childrenlayoutParams.setMargins(left, top, 0, 0);
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    childrenlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    view.setLayoutParams(childrenlayoutParams);

                }

                // Set as a lasting view property rather than an animation, so the angle survives
                // the show animation that follows and later layouts.
                view.setRotation(correctAngle(finaltoAngle));

                Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_translate);
                view.startAnimation(showAnim);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(hideAnim);
    }

    /**
     * Fades in with anim_alpha and keeps the final frame. The visibility flag is not touched, so a
     * GONE view stays GONE.
     */
    public static void show(Context context, View view){
        Animation show = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);
        show.setFillAfter(true);
        view.startAnimation(show);
    }

    /**
     * Fades out and holds the transparent frame; the view stays laid out and can still receive
     * touches.
     */
    public static void hide(Context context, View view){
        Animation hide = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_hide);
        hide.setFillAfter(true);
        view.startAnimation(hide);
    }

    /**
     * Same fade-in as show, applied to a whole view group.
     */
    public static void show1(Activity activity, ViewGroup viewGroup){
        Animation animAlphaShow = AnimationUtils.loadAnimation(activity, R.anim.anim_alpha);
        animAlphaShow.setFillAfter(true);
        viewGroup.startAnimation(animAlphaShow);
    }

    /**
     * Plays anim_loading, holds its last frame, then runs the runnable when it ends.
     */
    public static void showWithCallback(Activity activity, View view, final Runnable runnable){

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_loading);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }

    /**
     * Fades from one alpha to the other (0 is transparent, 1 is opaque) over animDuration ms and
     * holds the end value.
     */
    public static void changeAlpha(View view, float from, float to, int animDuration)
    {
        AlphaAnimation alpha = new AlphaAnimation(from, to);
        alpha.setDuration(animDuration);
        alpha.setRepeatCount(0);
        alpha.setFillAfter(true);
        view.startAnimation(alpha);
    }

    /**
     * Fades and scales together about the view centre. AnimationSet(true) makes both share one
     * interpolator, and the duration set on the set applies to both children.
     */
    public static void changeAlphaSize(View view, float alphaFrom, float alphaTo, float sizeFrom, float sizeTo, int animDuration)
    {
        ScaleAnimation size = new ScaleAnimation(
                sizeFrom, sizeTo, // Начальный и конечный размеры по оси  X
                sizeFrom, sizeTo, // Начальный и конечный размеры по оси  Y
                Animation.RELATIVE_TO_SELF, 0.5f, // Точка, относительно которой происходит масштабирование
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(alphaFrom, alphaTo);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);
        set.addAnimation(size);
        set.setFillAfter(true);
        set.setDuration(animDuration);
        set.setRepeatCount(0);
        view.startAnimation(set);
    }

    /**
     * pivotXValue is the X pivot fraction; the Y pivot is fixed at the centre.
     */
    public static void changeSize(final View view, float from, float to, int animDuration, float pivotXValue)
    {
        // Scales both axes from from to to. The horizontal pivot sits at pivotXValue of the width
        // (0 is the left edge, 1 the right edge), and the vertical pivot at the centre.
        Animation an = new ScaleAnimation(
                from, to, // Начальный и конечный размеры по оси  X
                from, to, // Начальный и конечный размеры по оси  Y
                Animation.RELATIVE_TO_SELF, pivotXValue, // Точка, относительно которой происходит масштабирование
                Animation.RELATIVE_TO_SELF, 0.5f);

        int left;
        int top;
        int right;
        int bottom;

        if (from > to){
            // укорачивается
            left = view.getLeft();
            top = view.getTop();
            right = view.getRight();
            bottom = view.getBottom();
        }else{
            // увеличивается
            left = view.getLeft();
            top = view.getTop();
            right = view.getRight();
            bottom = view.getBottom();
        }

        // Bounds captured before the start are passed back to view.layout once the animation ends,
        // while fillAfter keeps the scaled drawing.
        final int finalTop = top;
        final int finalLeft = left;
        final int finalBottom = bottom;
        final int finalRight = right;

        an.setFillAfter(true);
        an.setDuration(animDuration);
        an.setRepeatCount(0);

        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.layout(finalLeft, finalTop, finalRight, finalBottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(an);
    }

    /**
     * Shrinks the height param frame by frame, then sets the view GONE on the last frame so it
     * gives up its space. The view must already have been measured.
     */
    public static void collapse(final View view) {
        // Height from the last measure pass. Its value in dp is also the duration in ms: 300 px at
        // density 2.0 gives 150 ms.
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Height shrinks linearly with time; for 300 px, half-way gives 150 px.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Collapse speed of 1dp/ms
        anim.setDuration((int)(initialHeight/ view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    /**
     * Measures the content height, then grows the view from 1 px to that height at 1dp per ms. It
     * ends with WRAP_CONTENT, so later content changes can still resize it. The parent must
     * already have a width.
     */
    public static void expand(final View view) {
        // As wide as the parent, as tall as its content.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // Starts from 1 px rather than the measured height, so the view does not show at full size
        // before the first animated frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Same 1dp-per-ms speed as collapse, based on the target height.
        anim.setDuration((int)(targetHeight/ view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    /**
     * Maps 90 to -90 and 270 to 90 and returns any other angle unchanged; for example, 0 stays 0
     * and 180 stays 180.
     */
    private static int correctAngle(int angle)
    {
        if (angle == 90){
            angle = -90;
        }else if (angle == 270){
            angle = 90;
        }
        return angle;
    }
}
