/*
 * Click listener whose only field is the ServiceRide screen given at construction. The clicked
 * view is never read.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

/**
 * A click calls ServiceRide.openHome; the listener holds no state of its own.
 */
public class ServiceRideBackListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideBackListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.openHome();
    }
}
