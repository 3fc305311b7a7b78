/*
 * Hides SearchMerchant's loading layout when a page finishes. On a load error, it replaces the
 * page with a centred message from the ChooseMenuCantLoadDetail string.
 */
package app.listeners;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.UiUtils;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.SearchMerchant;

public class SearchMerchantWebViewClient extends WebViewClient {

    public final SearchMerchant merchant;

    public SearchMerchantWebViewClient(SearchMerchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        merchant.loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String htmlContent = UiUtils.htmlOpen("<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>")
            .append(merchant.getResources().getString(R.string.ChooseMenuCantLoadDetail))
            .append("</b></div></body></html>").toString();
        // The message goes into merchant.webView, not into the view argument, so it always lands
        // in that field's WebView.
        merchant.webView.loadData(htmlContent, "text/html", "UTF-8");
    }
}
