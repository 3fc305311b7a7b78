/*
 * Pairs with SlidingMenuCloseListener: both animate Home's blackTransView, and this one starts the
 * fade-in animation handed in at construction each time the menu opens.
 */
package app.listeners;

import android.view.animation.Animation;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lordedor.jakintat.Home;

/**
 * Fades the dark overlay in when the sliding menu opens.
 */
public class SlidingMenuOpenListener implements SlidingMenu.OnOpenListener
{
    public final Home home;
    public final Animation fadeIn;

    public SlidingMenuOpenListener(Home home, Animation fadeIn){
        this.home = home;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onOpen() {
        home.blackTransView.startAnimation(fadeIn);
    }
}
