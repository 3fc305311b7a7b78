/*
 * Applies the driver choice picked from a list dialog on ServiceRide. The clicked index is both
 * the stored driverOption and the index into arrayDrivers. Options 0 and 3 set the driver request
 * and label directly, 1 and 2 open ChooseDriver for a result, and 4 hands off to openChooseDriver.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lordedor.jakintat.ChooseDriver;
import com.lordedor.jakintat.ServiceRide;

public class ServiceRideModeDialogListener implements DialogInterface.OnClickListener {

    public final ServiceRide ride;
    public final String[] arrayDrivers;

    public ServiceRideModeDialogListener(ServiceRide ride, String[] arrayDrivers) {
        this.ride = ride;
        this.arrayDrivers = arrayDrivers;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog is dismissed first for every choice; an index outside 0 to 4 only dismisses
        // it.
        dialogInterface.dismiss();
        switch (which) {
            case 0:
                ride.driverOption = 0;
                ride.reqDriver = "";
                ride.driverEdit.setText(arrayDrivers[0]);
                break;

            case 1:
                ride.driverOption = 1;
                // Options 1 and 2 build the same request except for the mode extra. Pickup
                // coordinates are sent only when both are non-zero, and the result comes back with
                // request code 3. reqDriver and the label are left unchanged here.
                Intent nearbyDrivers = new Intent(ride, ChooseDriver.class);
                nearbyDrivers.putExtra("mode", ride.driverOption);
                nearbyDrivers.putExtra("tipe_driver", 1);
                if (ride.fromLat != 0 && ride.fromLng != 0) {
                    nearbyDrivers.putExtra("from_latitude", ride.fromLat);
                    nearbyDrivers.putExtra("from_longitude", ride.fromLng);
                }
                nearbyDrivers.putExtra("radius", ride.radius);
                ride.startActivityForResult(nearbyDrivers, 3);
                break;

            case 2:
                ride.driverOption = 2;
                Intent subscribedDrivers = new Intent(ride, ChooseDriver.class);
                subscribedDrivers.putExtra("mode", ride.driverOption);
                subscribedDrivers.putExtra("tipe_driver", 1);
                if (ride.fromLat != 0 && ride.fromLng != 0) {
                    subscribedDrivers.putExtra("from_latitude", ride.fromLat);
                    subscribedDrivers.putExtra("from_longitude", ride.fromLng);
                }
                subscribedDrivers.putExtra("radius", ride.radius);
                ride.startActivityForResult(subscribedDrivers, 3);
                break;

            case 3:
                ride.driverOption = 3;
                // Unlike option 0, which clears reqDriver, this option sets it to "P".
                ride.reqDriver = "P";
                ride.driverEdit.setText(arrayDrivers[3]);
                break;

            case 4:
                // Mode 4 leaves the choice to the QR scan of openChooseDriver.
                ride.driverOption = 4;
                ride.openChooseDriver();
                break;
        }
    }
}
