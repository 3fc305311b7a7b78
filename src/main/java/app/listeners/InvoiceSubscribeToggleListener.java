package app.listeners;

import android.view.View;
import android.widget.ImageView;

import com.lordedor.jakintat.Invoice;
import com.lordedor.jakintat.R;

/**
 * Toggles a subscription for the invoice's driver and switches the icon to match.
 */
public class InvoiceSubscribeToggleListener implements View.OnClickListener {

    public final Invoice invoice;

    public InvoiceSubscribeToggleListener(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(View v) {
        // An empty driver id leaves everything unchanged.
        if (!Invoice.getDriverId(invoice).equals("")) {
            Invoice.getDatabase(invoice).open();
            // The database is opened and closed around each call rather than held between them.
            int count = Invoice.getDatabase(invoice).countSubscription(Invoice.getDriverId(invoice));
            Invoice.getDatabase(invoice).close();

            // A count of zero means not subscribed, so add; any higher count removes.
            if (count == 0) {
                Invoice.getDatabase(invoice).open();
                Invoice.getDatabase(invoice).addSubscription(Invoice.getDriverId(invoice));
                Invoice.getDatabase(invoice).close();
                Invoice.getIvSubscribe(invoice).setImageResource(R.mipmap.bt_subscribe_on);
            } else {
                Invoice.getDatabase(invoice).open();
                Invoice.getDatabase(invoice).removeSubscription(Invoice.getDriverId(invoice));
                Invoice.getDatabase(invoice).close();
                Invoice.getIvSubscribe(invoice).setImageResource(R.mipmap.bt_subscribe_off);
            }
        }
    }
}
