/*
 * Changes only visibility on ServiceRide: the destination icon becomes GONE, so it gives up its
 * space, and the detail layout is made visible.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

/**
 * Swaps the destination detail button for the destination note field.
 */
public class ServiceRideShowDetailToListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideShowDetailToListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.toDetailIcon.setVisibility(View.GONE);
        ride.toDetailLayout.setVisibility(View.VISIBLE);
    }
}
