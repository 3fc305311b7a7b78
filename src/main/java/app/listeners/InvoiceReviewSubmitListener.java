package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ui.UiUtils;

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
        invoice.rating = (int) invoice.ratingDriver.getRating();
        // Strip quotes and any character outside letters, digits, space, dot and comma
        invoice.review = invoice.etReview.getText().toString()
            .replaceAll("'", "")
            .replaceAll("[^A-Za-z0-9 .,]", "");

        // Example: "it's great!" becomes "its great". A toast replaces submission when the rating
        // is 0 or no review text remains.
        if (invoice.rating == 0 || invoice.review.equals("")) {
            UiUtils.showToast(invoice, R.string.OthersReviewEmpty, invoice, Toast.LENGTH_LONG);
        } else {
            // The keyboard is hidden before SubmitReview starts.
            invoice.hideKeyboard();
            invoice.new SubmitReview().execute();
        }
    }
}
