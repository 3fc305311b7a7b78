/*
 * Hides the view returned by ChooseMenu.getLoadingLayout; nothing under the overlay is cancelled.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

/**
 * Lets the user hide the menu screen's loading overlay by clicking it.
 */
public class ChooseMenuLoadingClickListener implements View.OnClickListener {

    public final ChooseMenu menu;

    public ChooseMenuLoadingClickListener(ChooseMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        ChooseMenu.getLoadingLayout(menu).setVisibility(View.GONE);
    }
}
