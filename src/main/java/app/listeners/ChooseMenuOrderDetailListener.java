/*
 * Builds and shows an order summary dialog when the attached view is clicked. The rows and total
 * come from ChooseMenu's static accessors. The page is written in one of two languages and loaded
 * into a WebView that is also stored back on ChooseMenu. The back button uses
 * ChooseMenuDialogCloseListener and long presses use ChooseMenuLongClickBlocker. Any exception in
 * onClick is caught and dropped, so no dialog appears.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.R;

import java.util.Locale;

public class ChooseMenuOrderDetailListener implements View.OnClickListener {

    public final ChooseMenu menu;

    public ChooseMenuOrderDetailListener(ChooseMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        try {
            // Nothing happens until the menu list is loaded. buildOrderSummary runs before the
            // rows are read, so the emptiness check and the table both see whatever it produced.
            if (ChooseMenu.getAllMenus(menu) != null) {
                ChooseMenu.buildOrderSummary(menu);
                if (ChooseMenu.getOrderRowsHtml(menu) != null && !ChooseMenu.getOrderRowsHtml(menu).equals("")) {
                    Dialog dialog = new Dialog(menu);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // With no title bar and a transparent window background, the inflated layout
                    // is the only visible frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.inc_dialog_webview);

                    WebView wvKonten = (WebView) dialog.findViewById(R.id.WVKonten);
                    // The WebView is stored on ChooseMenu and fetched back through getWebView when
                    // the page is loaded.
                    ChooseMenu.setWebView(menu, wvKonten);
                    wvKonten.setOnLongClickListener(new ChooseMenuLongClickBlocker(this));
                    // The blocker, disabled long-clickability and disabled haptic feedback
                    // together mean a long press gives neither a default action nor a vibration.
                    wvKonten.setLongClickable(false);
                    wvKonten.setHapticFeedbackEnabled(false);

                    // "2" selects English, anything else Indonesian
                    String content;
                    if (ChooseMenu.getLang(menu).equals("2")) {
                        // The total is formatted with US grouping commas, and then each comma
                        // becomes a dot. For example, 1250000 gives "1,250,000" and then "Rp.
                        // 1.250.000". The rows HTML is inserted as is between the header row and
                        // the total row.
                        content = "<html><body style='font-size:20px; min-height:200px;'><div align='center'><b>REVIEW ORDER</b></div><br>" +
                            "<table width='100%' border='1' cellspacing='0'> " +
                            "<tr style='background-color:#F0F8FF;'> " +
                            "<td align='center'><b>Quantity</b></td> " +
                            "<td align='center'><b>Name</b></td> " +
                            "<td align='center' style='white-space: nowrap'><b>Price</b></td>" +
                            "</tr>" + ChooseMenu.getOrderRowsHtml(menu) +
                            "<tr><td colspan='2' align='right'><b>Total</b></td><td align='right' style='white-space: nowrap'><b>Rp. " +
                            String.format(Locale.US, "%,d", ChooseMenu.getTotal(menu)).replace(',', '.') +
                            "</b></td></tr></table>";
                        content += "<div style='font-size:12px; text-align:justify;'>NOTE :<br>The estimated price above will be updated if you change the order or if the merchant has updated the price.</div></body></html>";
                    } else {
                        content = "<html><body style='font-size:20px; min-height:200px;'><div align='center'><b>DAFTAR PESANAN</b></div><br>" +
                            "<table width='100%' border='1' cellspacing='0'> " +
                            "<tr style='background-color:#F0F8FF;'> " +
                            "<td align='center'><b>Jumlah</b></td> " +
                            "<td align='center'><b>Nama</b></td> " +
                            "<td align='center' style='white-space: nowrap'><b>Harga</b></td>" +
                            "</tr>" + ChooseMenu.getOrderRowsHtml(menu) +
                            "<tr><td colspan='2' align='right'><b>Total</b></td><td align='right' style='white-space: nowrap'><b>Rp. " +
                            String.format(Locale.US, "%,d", ChooseMenu.getTotal(menu)).replace(',', '.') +
                            "</b></td></tr></table>";
                        content += "<div style='font-size:12px; text-align:justify;'>CATATAN :<br>Perkiraan harga diatas akan berubah jika anda mengubah pesanan atau jika merchant mengubah harga.</div></body></html>";
                    }

                    // The base URL and history URL are both empty; the page is self-contained HTML
                    // with inline styles only.
                    ChooseMenu.getWebView(menu).loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

                    ImageButton btnBack = (ImageButton) dialog.findViewById(R.id.BTBack);
                    btnBack.setOnClickListener(new ChooseMenuDialogCloseListener(this, dialog));

                    dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }
}
