/*
 * Click handler for the ride pickup field. It starts ChooseLocation for a result when ServiceRide
 * has a current position, and shows an error toast when it does not.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceRide;
import app.ui.UiUtils;

/**
 * Opens ChooseLocation for the pickup (mode 1, request code 1) once a position is known.
 */
public class ServiceRideFromClickListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideFromClickListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        // Both coordinates must be non-zero, so a reading with latitude 0 or longitude 0 counts as
        // no position.
        if (ride.curLat != 0 && ride.curLng != 0) {
            // A pickup picked by hand stops the first GPS fix from overwriting it.
            ride.pendingValue = 1;
            Intent intent = new Intent(ride, ChooseLocation.class);
            intent.putExtra("mode", 1);
            intent.putExtra("curlat", ride.curLat);
            intent.putExtra("curlng", ride.curLng);
            // Request code 1 is the code the picked result carries back into ServiceRide's
            // onActivityResult.
            ride.startActivityForResult(intent, 1);
        } else {
            // In this branch nothing is started and pendingValue stays as it was.
            UiUtils.showToast(ride, R.string.ErrLocationUndetected, ride, Toast.LENGTH_LONG);
        }
    }
}
