package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

/**
 * A click calls ServiceRide.openHome; the listener holds no state of its own.
 */
public class ServiceRideStartListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideStartListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.openHome();
    }
}
