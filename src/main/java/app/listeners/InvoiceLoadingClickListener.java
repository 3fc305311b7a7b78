/*
 * Click handler attached to Invoice's loading layout.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Invoice;

/**
 * Lets the user hide Invoice's loading overlay by clicking it.
 */
public class InvoiceLoadingClickListener implements View.OnClickListener {

    public final Invoice invoice;

    public InvoiceLoadingClickListener(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(View v) {
        // GONE rather than INVISIBLE, so the layout stops covering the screen and taking touches.
        invoice.layoutLoading.setVisibility(View.GONE);
    }
}
