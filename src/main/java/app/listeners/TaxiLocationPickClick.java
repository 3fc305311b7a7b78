package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceTaxi;

public class TaxiLocationPickClick implements View.OnClickListener
{
    public final ServiceTaxi taxi;

    public TaxiLocationPickClick(ServiceTaxi taxi){
        this.taxi = taxi;
    }

    @Override
    public void onClick(View v) {

        // Zero means no fix yet, so the error is shown instead. Status 1 is set first, so
        // TaxiLocationListener skips its first-fix pickup setup.
        if (ServiceTaxi.getCurrentLatitude(taxi) != 0 && ServiceTaxi.getCurrentLongitude(taxi) != 0) {
            ServiceTaxi.setStatus(taxi, 1);
            Intent intent = new Intent(taxi, ChooseLocation.class);
            intent.putExtra("mode", 1);
            intent.putExtra("curlat", ServiceTaxi.getCurrentLatitude(taxi));
            intent.putExtra("curlng", ServiceTaxi.getCurrentLongitude(taxi));
            taxi.startActivityForResult(intent, 1);
        }
        else {
            c.a.a.a.a_2.a(taxi, R.string.ErrLocationUndetected, taxi, 1);
        }

    }
}
