/*
 * Hides SearchMerchant's loading layout when the attached view is clicked; GONE also removes the
 * space it took in the layout.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SearchMerchant;

public class SearchMerchantHideListener implements View.OnClickListener {

    public final SearchMerchant merchant;

    public SearchMerchantHideListener(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        merchant.loadingLayout.setVisibility(View.GONE);
    }
}
