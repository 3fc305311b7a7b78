/*
 * Guards the ride screen's destination picker: with a known position it starts ChooseLocation for
 * a result, and otherwise it shows a long toast built from a string resource.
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
 * Opens ChooseLocation for the destination (mode 2, request code 2) once a position is known.
 */
public class ServiceRideToClickListener implements View.OnClickListener {

    public final ServiceRide ride;

    public ServiceRideToClickListener(ServiceRide ride) {
        this.ride = ride;
    }

    @Override
    public void onClick(View v) {
        // Either coordinate being exactly 0 counts as unknown, so a fix with latitude 0.0 also
        // shows the toast.
        if (ride.curLat != 0 && ride.curLng != 0) {
            Intent intent = new Intent(ride, ChooseLocation.class);
            intent.putExtra("mode", 2);
            intent.putExtra("curlat", ride.curLat);
            intent.putExtra("curlng", ride.curLng);
            // The chosen place comes back to ServiceRide as an activity result with request code
            // 2.
            ride.startActivityForResult(intent, 2);
        } else {
            UiUtils.showToast(ride, R.string.ErrLocationUndetected, ride, Toast.LENGTH_LONG);
        }
    }
}
