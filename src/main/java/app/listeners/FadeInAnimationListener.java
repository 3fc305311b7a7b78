/*
 * Animation callback that makes Home's blackTransView visible as soon as the animation it is
 * attached to begins; end and repeat events are ignored.
 */
package app.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.lordedor.jakintat.Home;

/**
 * Shows the dark overlay behind the sliding menu as its fade-in starts.
 */
public class FadeInAnimationListener implements Animation.AnimationListener
{
    public final Home home;

    public FadeInAnimationListener(Home home){
        this.home = home;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Setting VISIBLE at the start rather than the end lets the overlay take part in the fade
        // instead of appearing after it.
        home.blackTransView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
