/*
 * Item-click handler of ServiceRent's menu list.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ServiceRent;

/**
 * A menu row is shown at the top of the order form, then the rent date is asked for; the form
 * opens once the time is picked too.
 */
public class MenuItemClick implements AdapterView.OnItemClickListener
{
    public final ServiceRent rent;

    public MenuItemClick(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes menuItems directly, so the list's adapter must show menuItems in the
        // same order.
        rent.menuID = rent.menuItems[position].id;
        rent.TVNamaMenu.setText(rent.menuItems[position].name);
        // With no image loaded, IVMerchant keeps whatever it showed before.
        if (rent.menuItems[position].image != null)
            rent.IVMerchant.setImageBitmap(rent.menuItems[position].image);
        // Called last, after menuID is set, so the date and time steps work on the chosen row.
        rent.callDatePicker();
    }
}
