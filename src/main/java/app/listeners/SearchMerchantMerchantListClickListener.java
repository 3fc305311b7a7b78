/*
 * Item listener created by SearchMerchant's MerchantLoadTask. The row position indexes the
 * screen's merchants array, so the list rows must be in the same order as that array.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.SearchMerchant;

/**
 * Opens the menu of the tapped merchant in the search results.
 */
public class SearchMerchantMerchantListClickListener implements AdapterView.OnItemClickListener {

    public final SearchMerchant.MerchantLoadTask task;

    public SearchMerchantMerchantListClickListener(SearchMerchant.MerchantLoadTask task) {
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchMerchant.Merchant merchant = task.searchMerchant.merchants[position];
        Intent intent = new Intent(task.searchMerchant, ChooseMenu.class);
        // The merchant's string id is parsed to an int for id_merchant, so "7" becomes 7.
        intent.putExtra("id_merchant", Integer.parseInt(merchant.id));
        intent.putExtra("sumber_activity", 4);
        // serviceType comes from the search screen. The sumber_activity value matches the one the
        // menu-result listener sends.
        intent.putExtra("tipe_layanan", task.searchMerchant.serviceType);
        task.searchMerchant.startActivity(intent);
    }
}
