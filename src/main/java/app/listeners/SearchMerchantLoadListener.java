package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SearchMerchant;

/**
 * The menus tab button.
 */
public class SearchMerchantLoadListener implements View.OnClickListener {

    public final SearchMerchant merchant;

    public SearchMerchantLoadListener(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        merchant.showMenuTab();
    }
}
