/*
 * Hides ServiceRide's loading layout when the attached view is clicked, removing it from the
 * layout with GONE.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

public class ServiceRideHideListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideHideListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.loadingLayout.setVisibility(View.GONE);
    }
}
