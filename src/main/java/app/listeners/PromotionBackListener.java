/*
 * Click listener holding one Promotion screen. Every click calls navigateBack, which chooses
 * between the list and Home, and the clicked view is not read.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Promotion;

/**
 * The header's back button on Promotion: from a promo's page back to the list, else to Home.
 */
public class PromotionBackListener implements View.OnClickListener {

    public final Promotion promotion;

    public PromotionBackListener(Promotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v) {
        promotion.navigateBack();
    }
}
