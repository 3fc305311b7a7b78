/*
 * Opens ChooseMenu for the merchant linked to a promo slide, then finishes the activity hosting
 * the fragment.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.Home;

public class MerchantOpenListener implements View.OnClickListener {

    public final Home.PromoSlideFragment owner;
    public final String merchantId;

    public MerchantOpenListener(Home.PromoSlideFragment owner, String merchantId) {
        this.owner = owner;
        this.merchantId = merchantId;
    }

    @Override
    public void onClick(View v) {
        try {
            // "0" means the slide is not linked to a merchant
            if (!merchantId.equals("0")) {
                Intent myIntent = new Intent(owner.getActivity(), ChooseMenu.class);
                myIntent.putExtra("sumber_activity", 1);
                // parseInt runs before startActivity, so a non-numeric id throws into the catch,
                // and nothing is opened or finished.
                myIntent.putExtra("id_merchant", Integer.parseInt(merchantId));
                myIntent.putExtra("tipe_layanan", 4);
                owner.startActivity(myIntent, null);
                owner.getActivity().finish();
            }
        } catch (Exception e) {
        }
    }
}
