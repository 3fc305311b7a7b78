/*
 * Handles a pick in ServiceRent's booking-time list dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ServiceRent;

/**
 * Shows the chosen booking-time option in its field.
 */
public class DurationSelectListener implements DialogInterface.OnClickListener
{
    public final ServiceRent rent;

    public DurationSelectListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's index, so the dialog's items must follow ArrayOpsiRentTime's
        // order, or the wrong text, or an out-of-range index, results.
        rent.ETOpsiBooking.setText(rent.ArrayOpsiRentTime[which]);
    }
}
