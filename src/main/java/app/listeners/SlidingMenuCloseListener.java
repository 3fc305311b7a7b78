/*
 * Pairs with SlidingMenuOpenListener: both animate Home's blackTransView, and this one starts the
 * fade-out animation handed in at construction each time the menu closes.
 */
package app.listeners;

import android.view.animation.Animation;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lordedor.jakintat.Home;

/**
 * Fades the dark overlay out when the sliding menu closes.
 */
public class SlidingMenuCloseListener implements SlidingMenu.OnCloseListener
{
    public final Home home;
    public final Animation fadeOut;

    public SlidingMenuCloseListener(Home home, Animation fadeOut){
        this.home = home;
        this.fadeOut = fadeOut;
    }

    @Override
    public void onClose() {
        home.blackTransView.startAnimation(fadeOut);
    }
}
