/*
 * Keeps the buttons and scrolling list it is given so they can all be turned together when
 * orientation changes, and offers static animations for switching between photo and video mode.
 * rotateControls hands each button to AnimationHelper for angle correction, skipping two buttons
 * while they are not visible, and then repositions the list's children. The mode-switch methods
 * drive the preview views through ViewPropertyAnimator. When that animation starts, they change
 * the record button's icon through the shrink, swap and expand sequence in changeVideoIcon.
 */
package com.b1010.babymoments.helpers;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.b1010.babymoments.R;

/**
 * An instance only holds references; no view is touched until rotateControls is called.
 */
public class UIControlsAnimator {
    private Activity activity;
    private Button btnFlash;
    private Button btnCapture;
    private Button btnRotate;
    private Button btnTool;
    private Button sendBtn;
    private Button openInGelaryBtn;
    private ScrollView layoutBabies;
    private Button soundBtn;
    private Button presentBtn;

    /**
     * openInGelaryBtn and presentBtn must be non-null, because rotateControls reads their
     * visibility without a null check.
     */
    public UIControlsAnimator(Button btnFlash, Button btnCapture, Button btnRotate, Button btnTool, Button sendBtn, Button openInGelaryBtn, ScrollView layoutBabies, Button soundBtn, Button presentBtn, Activity activity)
    {
        this.btnFlash = btnFlash;
        this.btnCapture = btnCapture;
        this.btnRotate = btnRotate;
        this.btnTool = btnTool;
        this.sendBtn = sendBtn;
        this.openInGelaryBtn = openInGelaryBtn;
        this.layoutBabies = layoutBabies;
        this.soundBtn = soundBtn;
        this.presentBtn = presentBtn;
        this.activity = activity;
    }

    /**
     * rotation and orientation are passed unchanged to AnimationHelper, which defines how they
     * turn into an angle.
     */
    public void rotateControls(int rotation, int orientation)
    {
        AnimationHelper.rotateWithAngleCorrection(btnFlash, rotation, orientation);
        AnimationHelper.rotateWithAngleCorrection(btnCapture, rotation, orientation);
        AnimationHelper.rotateWithAngleCorrection(btnRotate, rotation, orientation);
        AnimationHelper.rotateWithAngleCorrection(btnTool, rotation, orientation);
        AnimationHelper.rotateWithAngleCorrection(soundBtn, rotation, orientation);
        AnimationHelper.rotateWithAngleCorrection(sendBtn, rotation, orientation);
        // A hidden button is left at its current angle, so if it is shown later it keeps the old
        // angle until the next call.
        if(openInGelaryBtn.getVisibility() == View.VISIBLE) {
            AnimationHelper.rotateWithAngleCorrection(openInGelaryBtn, rotation, orientation);
        }

        if(presentBtn.getVisibility() == View.VISIBLE) {
            AnimationHelper.rotateWithAngleCorrection(presentBtn, rotation, orientation);
        }


        // The list only receives the orientation, not the rotation, so its children are
        // repositioned rather than turned per button.
        AnimationHelper.childrenControlChangePosition(layoutBabies, orientation, activity);
    }

    /**
     * Over 300 ms the preview grows to 1.5x and moves right by width/2.9, while the preview button
     * halves and moves by width/3 at the animator's default duration. Example: a fixed layout
     * width of 300 px gives about 103.4 px and 100 px. The width must be a real pixel size;
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2) would give tiny negative offsets.
     */
    static public void animateSwitchModeToVideo(final View videoPreview, final Button btnVideo, final View previewButton, final boolean isVideoMode){

        RelativeLayout.LayoutParams videoPreviewLayout = (RelativeLayout.LayoutParams)videoPreview.getLayoutParams();
        videoPreview.animate()
                .scaleX(1.5F)
                .scaleY(1.5F)
                .translationX(videoPreviewLayout.width/2.9F)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The icon is chosen when the animation starts: true shows the record
                        // drawable and false shows the stop drawable.
                        if(isVideoMode)
                            changeVideoIconToStart(btnVideo);
                        else
                            changeVideoIconToStop(btnVideo);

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

        // width/3 is integer division, so 301 and 300 both give 100 px.
        previewButton.animate()
                .scaleX(0.5F)
                .scaleY(0.5F)
                .translationX(videoPreviewLayout.width/3);


    }

    public static void changeVideoIconToStop(final Button btnVideo) {
        changeVideoIcon(btnVideo, R.drawable.button_stop);
    }

    public static void changeVideoIconToStart(final Button btnVideo) {
        changeVideoIcon(btnVideo, R.drawable.button_rec);
    }

    /**
     * The button shrinks around its centre to 10% in 150 ms, and fillAfter holds it there. It then
     * expands from 10% to 75% in another 150 ms. Because the second fillAfter keeps the final
     * scale, the button stays drawn at three quarters of its layout size after any icon change.
     */
    private static void changeVideoIcon(final Button btnVideo, final int resourceId){
        ScaleAnimation shrink = new ScaleAnimation(1F, .1F, 1F, .1F, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, 0.5F);
        shrink.setFillAfter(true);
        shrink.setRepeatCount(0);
        shrink.setDuration(150);
        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The background is swapped while the button is at its smallest, so the change is
                // hidden inside the shrink and expand.
                btnVideo.setBackgroundResource(resourceId);

                ScaleAnimation expand = new ScaleAnimation(.1F, .75F, .1F, .75F, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, 0.5F);
                expand.setDuration(150);
                expand.setFillAfter(true);
                expand.setRepeatCount(0);
                btnVideo.startAnimation(expand);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btnVideo.startAnimation(shrink);

    }

    /**
     * Reverses animateSwitchModeToVideo by returning both views to scale 1 and translation 0. It
     * always shows the record icon, whatever mode was active.
     */
    static public void animateSwitchModeToFoto(final View fotoPreview, final Button btnVideo, final View previewButton){

        RelativeLayout.LayoutParams videoPreviewLayout = (RelativeLayout.LayoutParams)fotoPreview.getLayoutParams();
        fotoPreview.animate()
                .scaleX(1F)
                .scaleY(1F)
                .translationX(0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        changeVideoIconToStart(btnVideo);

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


        // The preview button is restored at the animator's default duration rather than the 300 ms
        // used for the preview.
        previewButton.animate()
                .scaleX(1F)
                .scaleY(1F)
                .translationX(0);


    }
}
