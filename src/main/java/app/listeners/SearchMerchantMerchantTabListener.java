/*
 * Click listener holding one SearchMerchant screen. Every click calls showMerchantTab, whether or
 * not the merchants tab is already shown.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SearchMerchant;

/**
 * The merchants tab button.
 */
public class SearchMerchantMerchantTabListener implements View.OnClickListener {

    public final SearchMerchant merchant;

    public SearchMerchantMerchantTabListener(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        merchant.showMerchantTab();
    }
}
