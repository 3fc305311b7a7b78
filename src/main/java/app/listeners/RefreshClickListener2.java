package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Promotion;

/**
 * The header's refresh button on Promotion reloads the promo list.
 */
public class RefreshClickListener2 implements View.OnClickListener {

    public final Promotion promotion;

    public RefreshClickListener2(Promotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v) {
        promotion.loadPromos();
    }
}
