/*
 * Passes the header click to the static ChooseMenu.closeScreen with the screen as its argument.
 * The listener keeps only that reference.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

/**
 * The header's back button: leaves the menu the way the system back does.
 */
public class ChooseMenuClickListener implements View.OnClickListener {

    public final ChooseMenu menu;

    public ChooseMenuClickListener(ChooseMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        ChooseMenu.closeScreen(menu);
    }
}
