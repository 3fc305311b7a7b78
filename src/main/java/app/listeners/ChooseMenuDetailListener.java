/*
 * Row button of the menu list that shows the detail of that row's item.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

/**
 * Opens the detail page of the row's menu item.
 */
public class ChooseMenuDetailListener implements View.OnClickListener {

    public final ChooseMenu.MenuAdapter adapter;

    public ChooseMenuDetailListener(ChooseMenu.MenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            ChooseMenu menu = (ChooseMenu) adapter.context;
            // getPositionForView maps the clicked view to its list position, and that position
            // indexes the filtered array. A view outside the list gives -1, so the array access
            // throws and the catch drops the click.
            ChooseMenu.MenuItem item = ChooseMenu.getFilteredMenus(menu)[menu.menuList.getPositionForView(v)];
            ChooseMenu.displayMenuDetail(menu, item.menuId);
        } catch (Exception e) {
        }
    }
}
