/*
 * Starts invoice loading again on each click of the attached view. LoadInvoice is an inner class
 * of Invoice, so it is created through the invoice instance.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Invoice;

/**
 * Each click creates and starts a new LoadInvoice.
 */
public class InvoiceFetchClickListener implements View.OnClickListener {

    public final Invoice invoice;

    public InvoiceFetchClickListener(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(View v) {
        invoice.new LoadInvoice().execute();
    }
}
