/*
 * Click listener holding one SearchMerchant screen. Every click calls showMenuTab, even when the
 * menus tab is already shown.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SearchMerchant;

/**
 * The menus tab button.
 */
public class SearchMerchantMenuTabListener implements View.OnClickListener {

    public final SearchMerchant merchant;

    public SearchMerchantMenuTabListener(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        merchant.showMenuTab();
    }
}
