/*
 * Set as the detail WebView's client. When a page finishes it hides ChooseMenu's loading overlay,
 * and on a load error it replaces the content with a centred message.
 */
package app.listeners;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.UiUtils;

import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.R;

/**
 * Drives the menu detail WebView: hides the loading overlay and shows an error page on failure.
 */
public class ChooseMenuWebViewClient extends WebViewClient {

    public final ChooseMenu menu;

    public ChooseMenuWebViewClient(ChooseMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ChooseMenu.getLoadingLayout(menu).setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // htmlOpen starts a builder with the opening markup, and the localized text goes between
        // the bold tags.
        String htmlContent = UiUtils.htmlOpen("<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>")
            .append(menu.getResources().getString(R.string.ChooseMenuCantLoadDetail))
            .append("</b></div></body></html>").toString();
        // Loading this data page also ends in onPageFinished, which hides the overlay after an
        // error too.
        ChooseMenu.getWebView(menu).loadData(htmlContent, "text/html", "UTF-8");
    }
}
