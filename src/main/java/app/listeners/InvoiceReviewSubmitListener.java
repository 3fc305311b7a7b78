package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.common.util.ui.UiUtils;

import com.lordedor.jakintat.Invoice;
import com.lordedor.jakintat.R;

public class InvoiceReviewSubmitListener implements View.OnClickListener {

    public final Invoice invoice;

    public InvoiceReviewSubmitListener(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public void onClick(View v) {
        // The rating is truncated, so 3.5 stars is stored as 3.
        Invoice.setRating3(invoice, (int) Invoice.getRatingBar(invoice).getRating());
        // Strip quotes and any character outside letters, digits, space, dot and comma
        Invoice.setReview(invoice, Invoice.getEtReview(invoice).getText().toString()
            .replaceAll("'", "")
            .replaceAll("[^A-Za-z0-9 .,]", ""));

        // Example: "it's great!" becomes "its great". A toast replaces submission when getRating
        // is 0 or no review text remains.
        if (Invoice.getRating(invoice) == 0 || Invoice.getReview(invoice).equals("")) {
            UiUtils.showToast(invoice, R.string.OthersReviewEmpty, invoice, Toast.LENGTH_LONG);
        } else {
            // The keyboard is hidden before ReviewTask starts.
            Invoice.dismissKeyboard(invoice);
            invoice.new ReviewTask(null).execute();
        }
    }
}
