/*
 * Toggles whether the invoice's driver id is stored in the local database, and swaps the subscribe
 * icon to match.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;

import com.lordedor.jakintat.Invoice;
import com.lordedor.jakintat.R;

public class InvoiceSubscribeToggleListener implements View.OnClickListener {

    public final Invoice invoice;

    public InvoiceSubscribeToggleListener(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(View v) {
        // An empty driver id does nothing. The database is opened and closed around each call, so
        // the check and the change run as separate sessions.
        if (!invoice.driverId.equals("")) {
            invoice.database.openDatabase();
            int count = invoice.database.containsKeyword(invoice.driverId);
            invoice.database.close();

            // A count of 0 inserts the id; any other count deletes it.
            if (count == 0) {
                invoice.database.openDatabase();
                invoice.database.insertIfMissing(invoice.driverId);
                invoice.database.close();
                invoice.ivSubscribe.setImageResource(R.mipmap.bt_subscribe_on);
            } else {
                invoice.database.openDatabase();
                invoice.database.deleteKeyword(invoice.driverId);
                invoice.database.close();
                invoice.ivSubscribe.setImageResource(R.mipmap.bt_subscribe_off);
            }
        }
    }
}
