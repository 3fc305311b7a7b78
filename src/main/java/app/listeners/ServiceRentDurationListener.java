/*
 * Click listener holding one ServiceRent screen. Every click calls openOptionDialog, and the
 * clicked view is ignored.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRent;

/**
 * Opens the booking-time options.
 */
public class ServiceRentDurationListener implements View.OnClickListener
{
    public final ServiceRent rent;

    public ServiceRentDurationListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        rent.openOptionDialog();
    }
}
