/*
 * Click listener holding one SearchMerchant screen. Each click runs cancelImageTask and then
 * finish, in that order, and ignores the clicked view.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SearchMerchant;

/**
 * The header's back button: stops the image loading and closes the search results.
 */
public class SearchMerchantBackListener implements View.OnClickListener {

    public final SearchMerchant merchant;

    public SearchMerchantBackListener(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        merchant.cancelImageTask();
        merchant.finish();
    }
}
