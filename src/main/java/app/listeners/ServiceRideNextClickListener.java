/*
 * Sends the ride screen's next button straight to ServiceRide.submitOrder, so checking and sending
 * the order stay in that activity.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

public class ServiceRideNextClickListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideNextClickListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.submitOrder();
    }
}
