/*
 * Plays one shared scale animation resource on any view as touch feedback and lets the caller run
 * code when it finishes. loadAnimation builds a new Animation on each call, so concurrent views
 * never share a listener.
 */
package com.velvibex.micasdk.custom.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velvibex.micasdk.R;

public class TouchFeedbackAnimationTool {

    /**
     * Plays the scale animation on view. animListener may be null, and only the end of the
     * animation is reported.
     */
    public static void startTextScaleAnim(View view, final AnimListener animListener){
        // The view's context resolves the animation resource, so a null view fails here, before
        // anything is started.
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.mts_anim_text_btn_scale);
        view.startAnimation(animation);

        // The listener is attached in the same call right after startAnimation, before the first
        // frame, so the end callback is still delivered.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(animListener != null)
                    animListener.onAnimEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Only the end of the animation is exposed; start and repeat events are dropped.
     */
    public interface AnimListener{
        public void onAnimEnd(Animation anim);
    }
}
