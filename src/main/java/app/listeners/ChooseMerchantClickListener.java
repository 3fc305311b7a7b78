/*
 * Routes a click on the view it is set on to ChooseMerchant.callSearchMerchant for the
 * ChooseMerchant given at construction; which view was clicked is ignored.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMerchant;

public class ChooseMerchantClickListener implements View.OnClickListener {

    public final ChooseMerchant merchant;

    public ChooseMerchantClickListener(ChooseMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        ChooseMerchant.callSearchMerchant(merchant);
    }
}
