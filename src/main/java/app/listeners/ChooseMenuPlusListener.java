/*
 * Row plus button of the menu list. It finds the item by the view's list position, raises its
 * quantity and adds its price to the running total, which the minus button lowers again.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

import java.util.Locale;

/**
 * Adds one of the row's menu item to the order and updates the row and the running total.
 */
public class ChooseMenuPlusListener implements View.OnClickListener {

    public final ChooseMenu.MenuAdapter adapter;

    public ChooseMenuPlusListener(ChooseMenu.MenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            ChooseMenu menu = (ChooseMenu) adapter.context;
            // The clicked view's tag must be the row's ViewHolder; otherwise the cast throws and
            // the click is dropped.
            ChooseMenu.MenuAdapter.ViewHolder holder = (ChooseMenu.MenuAdapter.ViewHolder) v.getTag();
            ChooseMenu.MenuItem item = ChooseMenu.getFilteredMenus(menu)[menu.menuList.getPositionForView(v)];
            item.quantity++;
            holder.quantityView.setText(String.valueOf(item.quantity));
            ChooseMenu.setTotal(menu, ChooseMenu.getTotal(menu) + item.price);
            // For example, a total of 25000 plus an item of 15000 gives 40000, shown as "Rp.
            // 40.000".
            ChooseMenu.getTotalPriceView(menu).setText(String.format("Rp. %s", String.format(Locale.US, "%,d", ChooseMenu.getTotal(menu)).replace(',', '.')));
        } catch (Exception e) {
        }
    }
}
