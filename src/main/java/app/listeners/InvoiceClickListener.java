/*
 * Sends any click on the attached view to Invoice.goHome, for the invoice screen given at
 * construction.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Invoice;

public class InvoiceClickListener implements View.OnClickListener {

    public final Invoice invoice;

    public InvoiceClickListener(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(View v) {
        Invoice.goHome(invoice);
    }
}
