/*
 * Collects the order through ChooseMenu's static accessors and starts ChooseDestination with it.
 * The summary is rebuilt from the menus first, so it reflects the current quantities. The extras
 * carry the service type, merchant id, address and merchant coordinates. Any exception is dropped,
 * and then no screen opens.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.ui.UiUtils;

import com.lordedor.jakintat.ChooseDestination;
import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.R;

/**
 * Finishes ordering: with at least one item ordered, opens ChooseDestination with the merchant as
 * the pickup and the order summary as "detail"; with nothing ordered, only says so.
 */
public class ChooseMenuDoneListener implements View.OnClickListener {

    public final ChooseMenu menu;

    public ChooseMenuDoneListener(ChooseMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        try {
            // With no menus loaded, the summary is not rebuilt and whatever it held before is
            // used.
            if (ChooseMenu.getAllMenus(menu) != null) {
                ChooseMenu.buildOrderSummary(menu);
            }
            if (ChooseMenu.getOrderSummary(menu).equals("")) {
                UiUtils.showToast(menu, R.string.ChooseMenuOrderEmpty, menu, Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent(menu, ChooseDestination.class);
            intent.putExtra("tipe_layanan", ChooseMenu.getServiceType(menu));
            intent.putExtra("id_merchant", ChooseMenu.getMerchantId(menu));
            intent.putExtra("from_address", ChooseMenu.getAddress(menu));
            intent.putExtra("from_latitude", ChooseMenu.getMerchantLatitude(menu));
            intent.putExtra("from_longitude", ChooseMenu.getMerchantLongitude(menu));
            intent.putExtra("detail", ChooseMenu.getOrderSummary(menu));
            // The menu screen is not finished, so going back from ChooseDestination returns to
            // this screen.
            menu.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
