/*
 * Animation callback that removes Home's blackTransView once the animation it is attached to ends;
 * start and repeat events are ignored.
 */
package app.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.lordedor.jakintat.Home;

/**
 * Hides the dark overlay behind the sliding menu once its fade-out ends.
 */
public class FadeOutAnimationListener implements Animation.AnimationListener
{
    public final Home home;

    public FadeOutAnimationListener(Home home){
        this.home = home;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Waiting for the end keeps the overlay on screen while it fades; GONE also stops it
        // taking touches afterwards.
        home.blackTransView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
