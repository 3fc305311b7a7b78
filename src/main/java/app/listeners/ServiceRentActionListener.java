package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRent;

/**
 * Opens the booking-time options.
 */
public class ServiceRentActionListener implements View.OnClickListener
{
    public final ServiceRent rent;

    public ServiceRentActionListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        rent.openOptionDialog();
    }
}
