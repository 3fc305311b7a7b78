/*
 * Click listener for the ChooseMerchant screen. The reload goes through the static
 * callLoadMerchants accessor, with the held screen as its argument.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMerchant;

/**
 * The header's refresh button: loads the merchant list again.
 */
public class RefreshClickListener implements View.OnClickListener {

    public final ChooseMerchant merchant;

    public RefreshClickListener(ChooseMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        ChooseMerchant.callLoadMerchants(merchant);
    }
}
