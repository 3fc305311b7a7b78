/*
 * Runnable that notifies SearchMerchant's merchant adapter that its data changed; any exception
 * from the call is caught and dropped.
 */
package app.listeners;

import com.lordedor.jakintat.SearchMerchant;

public class SearchMerchantRefreshTask implements Runnable {

    public final SearchMerchant merchant;

    public SearchMerchantRefreshTask(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void run() {
        try {
            merchant.merchantAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
