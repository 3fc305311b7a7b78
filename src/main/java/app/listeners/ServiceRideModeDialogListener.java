package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lordedor.jakintat.ChooseDriver;
import com.lordedor.jakintat.ServiceRide;

/**
 * Applies the driver mode picked by index; indices follow arrayDrivers order, and any other index
 * only dismisses.
 */
public class ServiceRideModeDialogListener implements DialogInterface.OnClickListener {

    public final ServiceRide ride;
    public final String[] arrayDrivers;

    public ServiceRideModeDialogListener(ServiceRide ride, String[] arrayDrivers) {
        this.ride = ride;
        this.arrayDrivers = arrayDrivers;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dismissed first, so the dialog is gone before ChooseDriver starts.
        dialogInterface.dismiss();
        switch (which) {
            case 0:
                // Mode 0 clears any requested driver.
                ServiceRide.setDriverOption(ride, 0);
                ServiceRide.setReqDriver(ride, "");
                ServiceRide.getDriverEdit(ride).setText(arrayDrivers[0]);
                break;

            case 1:
                // Modes 1 and 2 open ChooseDriver with request code 3, passing mode and radius,
                // plus the pickup coordinates when both are non-zero.
                ServiceRide.setDriverOption(ride, 1);
                Intent intent1 = new Intent(ride, ChooseDriver.class);
                intent1.putExtra("mode", ServiceRide.getDriverOption(ride));
                intent1.putExtra("tipe_driver", 1);
                if (ServiceRide.getFromLat(ride) != 0 && ServiceRide.getFromLng(ride) != 0) {
                    intent1.putExtra("from_latitude", ServiceRide.getFromLat(ride));
                    intent1.putExtra("from_longitude", ServiceRide.getFromLng(ride));
                }
                intent1.putExtra("radius", ServiceRide.getRadius(ride));
                ride.startActivityForResult(intent1, 3);
                break;

            case 2:
                ServiceRide.setDriverOption(ride, 2);
                Intent intent2 = new Intent(ride, ChooseDriver.class);
                intent2.putExtra("mode", ServiceRide.getDriverOption(ride));
                intent2.putExtra("tipe_driver", 1);
                if (ServiceRide.getFromLat(ride) != 0 && ServiceRide.getFromLng(ride) != 0) {
                    intent2.putExtra("from_latitude", ServiceRide.getFromLat(ride));
                    intent2.putExtra("from_longitude", ServiceRide.getFromLng(ride));
                }
                intent2.putExtra("radius", ServiceRide.getRadius(ride));
                ride.startActivityForResult(intent2, 3);
                break;

            case 3:
                ServiceRide.setDriverOption(ride, 3);
                // Mode 3 requests driver "P" without opening a chooser.
                ServiceRide.setReqDriver(ride, "P");
                ServiceRide.getDriverEdit(ride).setText(arrayDrivers[3]);
                break;

            case 4:
                // Mode 4 leaves the choice to launchDriverChooser.
                ServiceRide.setDriverOption(ride, 4);
                ServiceRide.launchDriverChooser(ride);
                break;
        }
    }
}
