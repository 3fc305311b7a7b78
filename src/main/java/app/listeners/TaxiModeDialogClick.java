/*
 * Driver-mode dialog listener for ServiceTaxi: the tapped position becomes driverMode and decides
 * what follows. Modes 0 and 3 set the driver id and field text directly, modes 1 and 2 open
 * ChooseDriver for a result, and mode 4 hands off to openChooseDriver. Positions above 4 only
 * dismiss the dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.ChooseDriver;
import com.lordedor.jakintat.ServiceTaxi;

public class TaxiModeDialogClick implements DialogInterface.OnClickListener
{
    public final ServiceTaxi taxi;
    public final String[] choices;

    public TaxiModeDialogClick(ServiceTaxi taxi, String[] choices){
        this.taxi = taxi;
        this.choices = choices;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        Intent drivers;
        dialog.dismiss();

        switch(which) {
            case 0:

                // Mode 0 clears the driver id and shows the first choice; choices must hold at
                // least four items for position 3.
                taxi.driverMode = 0;
                taxi.driverId = "";
                taxi.driverOptionEdit.setText(choices[0]);

                break;
            case 1:

                taxi.driverMode = 1;

                // Request code 3; the extras carry the mode, driver type 2 and the search radius.
                drivers = new Intent(taxi, ChooseDriver.class);
                drivers.putExtra("mode", taxi.driverMode);
                drivers.putExtra("tipe_driver", 2);

                // Pickup coordinates are sent only when both are non-zero, so before a pickup is
                // set ChooseDriver gets no position.
                if(taxi.fromLatitude != 0 && taxi.fromLongitude != 0){
                    drivers.putExtra("from_latitude", taxi.fromLatitude);
                    drivers.putExtra("from_longitude", taxi.fromLongitude);
                }

                drivers.putExtra("radius", taxi.radius);
                taxi.startActivityForResult(drivers, 3);

                break;
            case 2:

                taxi.driverMode = 2;

                // Same request as mode 1, differing only in the mode extra.
                drivers = new Intent(taxi, ChooseDriver.class);
                drivers.putExtra("mode", taxi.driverMode);
                drivers.putExtra("tipe_driver", 2);

                if(taxi.fromLatitude != 0 && taxi.fromLongitude != 0){
                    drivers.putExtra("from_latitude", taxi.fromLatitude);
                    drivers.putExtra("from_longitude", taxi.fromLongitude);
                }

                drivers.putExtra("radius", taxi.radius);
                taxi.startActivityForResult(drivers, 3);

                break;
            case 3:

                taxi.driverMode = 3;
                // Mode 3 uses the fixed driver id "P" and opens no driver list.
                taxi.driverId = "P";
                taxi.driverOptionEdit.setText(choices[3]);

                break;
            case 4:

                // Mode is set to 4 before the QR scan opens.
                taxi.driverMode = 4;
                taxi.openChooseDriver();

                break;
        }
    }
}
