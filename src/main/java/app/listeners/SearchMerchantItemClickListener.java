/*
 * Opens the detail dialog for the menu entry whose list row contains the clicked view.
 */
package app.listeners;

import android.view.View;
import android.widget.ListView;

import com.lordedor.jakintat.SearchMerchant;

public class SearchMerchantItemClickListener implements View.OnClickListener {

    public final SearchMerchant.MenuAdapter holder;

    public SearchMerchantItemClickListener(SearchMerchant.MenuAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // This expects the clicked view's parent to be the row and the row's parent to be the
        // ListView. For example, if position 2 holds index 5, the detail for menuItems[5] opens.
        ListView lv = (ListView) v.getParent().getParent();
        int position = lv.getPositionForView((View) v.getParent());
        // The row's item holds the index of the entry whose detail is opened
        int index = ((SearchMerchant) holder.context).menuItems[position].index;
        ((SearchMerchant) holder.context).showDetailDialog(((SearchMerchant) holder.context).menuItems[index].menuId);
    }
}
