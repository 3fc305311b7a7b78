/*
 * Reads the cancel reason chosen in a dialog's spinner into the owner's cancelNote and starts
 * CancelOrderTask unless the reason is empty after filtering.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.lordedor.jakintat.OrderOnProcess;

public class OrderProcessSpinnerListener implements View.OnClickListener {
	public final OrderOnProcess owner;
	public final Spinner spinner;
	public final Dialog dialog;

	public OrderProcessSpinnerListener(final OrderOnProcess owner,
			final Spinner spinner, final Dialog dialog) {
		this.owner = owner;
		this.spinner = spinner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Apostrophes and every character other than letters, digits, space, period and comma are
		// removed.
		owner.cancelNote = spinner.getSelectedItem().toString().replaceAll("'", "").replaceAll("[^A-Za-z0-9 .,]", "");

		// An empty reason leaves the dialog open and sends nothing.
		if (owner.cancelNote.equals("")) {
		} else {
			dialog.cancel();
			owner.new CancelOrderTask().execute();
		}
	}
}
