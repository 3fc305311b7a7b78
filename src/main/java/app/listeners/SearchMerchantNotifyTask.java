/*
 * Runnable that tells SearchMerchant's menu adapter its data changed, so the list redraws; any
 * exception from the call is caught and dropped.
 */
package app.listeners;

import com.lordedor.jakintat.SearchMerchant;

public class SearchMerchantNotifyTask implements Runnable {

    public final SearchMerchant merchant;

    public SearchMerchantNotifyTask(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void run() {
        try {
            merchant.menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
