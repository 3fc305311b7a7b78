/*
 * Click listener holding one Promotion screen. Each click calls loadPromos again, whatever view
 * was clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Promotion;

/**
 * The header's refresh button on Promotion reloads the promo list.
 */
public class PromotionRefreshListener implements View.OnClickListener {

    public final Promotion promotion;

    public PromotionRefreshListener(Promotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v) {
        promotion.loadPromos();
    }
}
