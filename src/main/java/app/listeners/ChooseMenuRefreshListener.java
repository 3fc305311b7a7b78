/*
 * The clicked view is ignored. Each click makes one static requestMenus call for this screen, and
 * nothing here checks for a request already in progress.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

/**
 * Each click reloads the menus through ChooseMenu.requestMenus.
 */
public class ChooseMenuRefreshListener implements View.OnClickListener {

    public final ChooseMenu menu;

    public ChooseMenuRefreshListener(ChooseMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        ChooseMenu.requestMenus(menu);
    }
}
