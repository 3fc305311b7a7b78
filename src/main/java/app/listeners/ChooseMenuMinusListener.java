/*
 * Row minus button of the menu list. It finds the item by its list position, lowers its quantity
 * and subtracts its price from the screen's total, in step with ChooseMenuPlusListener.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

import java.util.Locale;

/**
 * Takes one of the row's menu item off the order, never below zero, and updates the row and the
 * running total.
 */
public class ChooseMenuMinusListener implements View.OnClickListener {

    public final ChooseMenu.MenuAdapter adapter;

    public ChooseMenuMinusListener(ChooseMenu.MenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            ChooseMenu menu = (ChooseMenu) adapter.context;
            ChooseMenu.MenuAdapter.ViewHolder holder = (ChooseMenu.MenuAdapter.ViewHolder) v.getTag();
            ChooseMenu.MenuItem item = ChooseMenu.getFilteredMenus(menu)[menu.menuList.getPositionForView(v)];
            // At zero nothing changes, so a price is never subtracted for an item that was not
            // ordered.
            if (item.quantity > 0) {
                item.quantity--;
                holder.quantityView.setText(String.valueOf(item.quantity));
                ChooseMenu.setTotal(menu, ChooseMenu.getTotal(menu) - item.price);
                // The total is formatted with US grouping, and then the commas are swapped for
                // dots, so 1250000 shows as "Rp. 1.250.000".
                ChooseMenu.getTotalPriceView(menu).setText(String.format("Rp. %s", String.format(Locale.US, "%,d", ChooseMenu.getTotal(menu)).replace(',', '.')));
            }
        } catch (Exception e) {
        }
    }
}
