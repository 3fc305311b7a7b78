/*
 * Changes only visibility on ServiceRide: the pickup icon becomes GONE, so it gives up its space,
 * and the detail layout is made visible.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

/**
 * Swaps the pickup detail button for the pickup note field.
 */
public class ServiceRideShowDetailFromListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideShowDetailFromListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.fromDetailIcon.setVisibility(View.GONE);
        ride.fromDetailLayout.setVisibility(View.VISIBLE);
    }
}
