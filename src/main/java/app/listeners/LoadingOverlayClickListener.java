/*
 * Click handler attached to Promotion's loadingView.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Promotion;

/**
 * Lets the user hide Promotion's loading overlay by clicking it.
 */
public class LoadingOverlayClickListener implements View.OnClickListener {

    public final Promotion promotion;

    public LoadingOverlayClickListener(Promotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v) {
        // Set GONE rather than INVISIBLE, so the view stops taking touches and the content beneath
        // can be used.
        promotion.loadingView.setVisibility(View.GONE);
    }
}
