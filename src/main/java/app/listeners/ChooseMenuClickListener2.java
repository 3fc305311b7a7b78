package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

/**
 * Each click reloads the menus through ChooseMenu.requestMenus.
 */
public class ChooseMenuClickListener2 implements View.OnClickListener {

    public final ChooseMenu menu;

    public ChooseMenuClickListener2(ChooseMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        ChooseMenu.requestMenus(menu);
    }
}
