/*
 * Hides the merchant screen's loading layout on click, reaching it through a static accessor on
 * ChooseMerchant and setting it to GONE.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMerchant;

public class MerchantHideClickListener implements View.OnClickListener {
    public final ChooseMerchant merchant;
    public MerchantHideClickListener(ChooseMerchant pChooseMerchant) {
        merchant = pChooseMerchant;
    }
    @Override
    public void onClick(View v) {
        ChooseMerchant.getLoadingLayout(merchant).setVisibility(View.GONE);
    }
}
