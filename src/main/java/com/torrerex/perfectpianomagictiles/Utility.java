/*
 * Static helpers that load a slide animation from the app's resources and start it on the given
 * view.
 */
package com.torrerex.perfectpianomagictiles;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Utility {
    public static void SlideUP(View myView, Context context) {
        // Loads the slide_down resource here; the context is only used to read the animation.
        Animation slide_down = AnimationUtils.loadAnimation(context,
                R.anim.slide_down);

        myView.startAnimation(slide_down);
    }

    public static void SlideDown(View myView,Context context) {

        // Loads the slide_up resource for this method.
        Animation slide_up = AnimationUtils.loadAnimation(context,
                R.anim.slide_up);

        myView.startAnimation(slide_up);
    }
}
