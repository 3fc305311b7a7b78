package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMerchant;

public class ChooseMerchantClickListener implements View.OnClickListener {

    public final ChooseMerchant merchant;

    public ChooseMerchantClickListener(ChooseMerchant cMerchantA) {
        merchant = cMerchantA;
    }

    @Override
    public void onClick(View v) {
        ChooseMerchant.callSearchMerchant(merchant);
    }
}
