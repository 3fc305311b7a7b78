/*
 * Item listener for ServiceRent's category list. The row position indexes categoryItems, and two
 * screen fields are set before menuLoad runs.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ServiceRent;

/**
 * A category row opens its menus, with the category name as the header.
 */
public class ServiceRentItemClickListener implements AdapterView.OnItemClickListener
{
    public final ServiceRent rent;

    public ServiceRentItemClickListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // categoryID and menuName are set first, so menuLoad works with the tapped row's category.
        rent.categoryID = rent.categoryItems[position].id;
        rent.menuName = rent.categoryItems[position].name;
        rent.menuLoad();
    }
}
