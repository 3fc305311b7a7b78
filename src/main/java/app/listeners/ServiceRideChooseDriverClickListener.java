/*
 * Click listener for ServiceRide. It first swaps showMoreLayout for moreLayout, then calls
 * promptDriverOptions, so the options open with the extra fields already visible.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

/**
 * Shows the "more" fields in place of their links and opens the driver options.
 */
public class ServiceRideChooseDriverClickListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideChooseDriverClickListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.showMoreLayout.setVisibility(View.GONE);
        ride.moreLayout.setVisibility(View.VISIBLE);
        ride.promptDriverOptions();
    }
}
