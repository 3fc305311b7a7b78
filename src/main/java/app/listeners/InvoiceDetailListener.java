/*
 * Opens DetailOrder with a from_invoice flag of 1 and the transaction id read at click time. The
 * invoice is not finished, so it stays beneath.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.DetailOrder;
import com.lordedor.jakintat.Invoice;

public class InvoiceDetailListener implements View.OnClickListener {

    public final Invoice invoice;

    public InvoiceDetailListener(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(View v) {
        Intent myIntent = new Intent(invoice, DetailOrder.class);
        myIntent.putExtra("from_invoice", 1);
        myIntent.putExtra("id_transaksi", invoice.transactionId);
        invoice.startActivity(myIntent);
    }
}
