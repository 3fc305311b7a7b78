/*
 * Click listener holding one ServiceRide screen. Every click calls promptDriverOptions without
 * changing the panel layout first.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

public class ServiceRideDriverOptionClickListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideDriverOptionClickListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.promptDriverOptions();
    }
}
