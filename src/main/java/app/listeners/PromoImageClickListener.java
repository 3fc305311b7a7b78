/*
 * One listener class serves two callers, told apart by the constructor that set its fields. The
 * Home constructor leaves fragment and merchantId null, and the fragment constructor leaves home
 * and dialog null. onClick branches on home to pick the behaviour.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.Home;
import com.lordedor.jakintat.Promotion;
import com.lordedor.jakintat.ServiceMart;

/**
 * A tap on a promo image. On Home's promo pop-up it closes the pop-up and opens the promotions;
 * on a shop promo slide it opens the menu of the slide's merchant ("0" = none).
 */
public class PromoImageClickListener implements View.OnClickListener
{
    public final Home home;
    public final Dialog dialog;
    public final ServiceMart.SampleFragment fragment;
    public final String merchantId;

    public PromoImageClickListener(Home home, Dialog dialog){
        this.home = home;
        this.dialog = dialog;
        this.fragment = null;
        this.merchantId = null;
    }

    public PromoImageClickListener(ServiceMart.SampleFragment fragment, String merchantId){
        this.home = null;
        this.dialog = null;
        this.fragment = fragment;
        this.merchantId = merchantId;
    }

    @Override
    public void onClick(View v) {
        // A non-null home marks the pop-up case. The return keeps the merchant branch from running
        // with a null merchantId.
        if (home != null) {
            dialog.dismiss();
            home.startActivity(new Intent(home, Promotion.class));
            // Home is finished after Promotion is started, so going back from the promotions does
            // not return to this Home.
            home.finish();
            return;
        }
        // A null id, or one that Integer.parseInt rejects, is swallowed and the tap does nothing.
        try {
            // A merchant id of "12" opens ChooseMenu with id_merchant 12. The two other extras are
            // fixed values for this caller.
            if (!merchantId.equals("0")) {
                Intent intent = new Intent(fragment.getActivity(), ChooseMenu.class);
                intent.putExtra("id_merchant", Integer.parseInt(merchantId));
                intent.putExtra("sumber_activity", 2);
                intent.putExtra("tipe_layanan", 5);
                fragment.startActivity(intent);
            }
        } catch (Exception e) {}
    }
}
