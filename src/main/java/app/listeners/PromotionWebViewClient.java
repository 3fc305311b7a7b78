/*
 * WebViewClient attached to Promotion's web view. Only onPageFinished is overridden, so all other
 * page events keep WebViewClient's default handling.
 */
package app.listeners;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.jakintat.Promotion;

/**
 * Hides Promotion's loading overlay when the promo page has loaded.
 */
public class PromotionWebViewClient extends WebViewClient {

    public final Promotion promotion;

    public PromotionWebViewClient(Promotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Each finished load hides the overlay, and nothing here shows it again.
        promotion.loadingView.setVisibility(View.GONE);
    }
}
