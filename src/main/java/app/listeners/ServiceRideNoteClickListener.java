/*
 * Swaps two rows of ServiceRide on a click, hiding the link row before showing the fields; it
 * keeps no state, and nothing here shows the link row again.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRide;

/**
 * Shows the "more" fields (note and driver option) in place of their links.
 */
public class ServiceRideNoteClickListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideNoteClickListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        ride.showMoreLayout.setVisibility(View.GONE);
        ride.moreLayout.setVisibility(View.VISIBLE);
    }
}
