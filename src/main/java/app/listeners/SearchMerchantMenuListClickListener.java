/*
 * Item listener created by SearchMerchant's MenuLoadTask. The row position indexes the screen's
 * menuItems array, and ChooseMenu is started from the SearchMerchant activity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.SearchMerchant;

/**
 * Opens the menu of the merchant that sells the tapped menu item in the search results.
 */
public class SearchMerchantMenuListClickListener implements AdapterView.OnItemClickListener {

    public final SearchMerchant.MenuLoadTask task;

    public SearchMerchantMenuListClickListener(SearchMerchant.MenuLoadTask task) {
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchMerchant.MenuItem item = task.searchMerchant.menuItems[position];
        Intent intent = new Intent(task.searchMerchant, ChooseMenu.class);
        // merchantId is held as a string and parsed here, for example "42" to 42, because
        // id_merchant is sent as an int.
        intent.putExtra("id_merchant", Integer.parseInt(item.merchantId));
        intent.putExtra("sumber_activity", 4);
        // The service type is passed through from the search screen, while sumber_activity is a
        // fixed value for this caller.
        intent.putExtra("tipe_layanan", task.searchMerchant.serviceType);
        task.searchMerchant.startActivity(intent);
    }
}
