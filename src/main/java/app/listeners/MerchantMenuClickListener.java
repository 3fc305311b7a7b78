/*
 * Opens the menu screen for the merchant behind a tapped promo slide. The merchant id given at
 * construction is sent as an int extra, together with source value 2 and service type 4, and the
 * activity is started from the held fragment.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.ServiceFood;

public class MerchantMenuClickListener implements View.OnClickListener {
    public final ServiceFood.PromoSliderFragment fragment;
    public final String merchantId;
    public MerchantMenuClickListener(ServiceFood.PromoSliderFragment pPromoSlider, String pPromoMerchant) {
        fragment    = pPromoSlider;
        merchantId  = pPromoMerchant;
    }
    @Override
    public void onClick(View cPromoView) {
        try {
            // An id of "0" is skipped, so such a slide opens nothing.
            if (!merchantId.equals("0")) {
                Intent loOpenChooseMenu = new Intent(fragment.getActivity(), ChooseMenu.class);
                loOpenChooseMenu.putExtra("id_merchant", Integer.parseInt(merchantId));
                loOpenChooseMenu.putExtra("sumber_activity", 2);
                loOpenChooseMenu.putExtra("tipe_layanan", 4);
                fragment.startActivity(loOpenChooseMenu);
            }
        } catch(Exception cE) {}
    }
}
