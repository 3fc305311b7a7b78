/*
 * Click listener that opens ChooseLocation for the pickup point as request 1, passing mode 1 and
 * the current coordinates; without a fix it shows a location-undetected toast instead.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceTaxi;
import app.ui.UiUtils;

public class TaxiLocationPickClick implements View.OnClickListener
{
    public final ServiceTaxi taxi;

    public TaxiLocationPickClick(ServiceTaxi taxi){
        this.taxi = taxi;
    }

    @Override
    public void onClick(View v) {

        // A zero in either coordinate means no fix yet.
        if (taxi.currentLatitude != 0 && taxi.currentLongitude != 0) {
            // Setting cntPendingCheck to 1 keeps TaxiLocationListener from overwriting the pickup
            // with a later fix.
            taxi.cntPendingCheck = 1;
            Intent intent = new Intent(taxi, ChooseLocation.class);
            intent.putExtra("mode", 1);
            intent.putExtra("curlat", taxi.currentLatitude);
            intent.putExtra("curlng", taxi.currentLongitude);
            taxi.startActivityForResult(intent, 1);
        }
        else {
            UiUtils.showToast(taxi, R.string.ErrLocationUndetected, taxi, Toast.LENGTH_LONG);
        }

    }
}
