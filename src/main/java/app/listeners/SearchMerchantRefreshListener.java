/*
 * Click listener that reloads SearchMerchant's results by starting a load task on each click.
 * merchantTabActive picks the merchants task when true and the menus task otherwise.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SearchMerchant;

/**
 * The header's refresh button: loads the tab that is shown again.
 */
public class SearchMerchantRefreshListener implements View.OnClickListener {

    public final SearchMerchant merchant;

    public SearchMerchantRefreshListener(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        if (merchant.merchantTabActive) {
            // A fresh inner task is built on every click and started with an empty argument array.
            merchant.new MerchantLoadTask().execute(new String[0]);
        } else {
            merchant.new MenuLoadTask().execute(new String[0]);
        }
    }
}
