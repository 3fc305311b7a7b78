/*
 * Click handler on Home's menu button.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Home;

/**
 * Home's menu button opens the sliding menu, or closes it when it is open.
 */
public class MenuButtonClickListener implements View.OnClickListener
{
    public final Home home;

    public MenuButtonClickListener(Home home){
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        // slidingMenu is static on Home, so the home field is not used here; it must be set before
        // any click arrives.
        Home.slidingMenu.toggle();
    }
}
