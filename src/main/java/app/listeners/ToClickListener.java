/*
 * Destination button of ServiceTaxi: with a known position it starts ChooseLocation in mode 2 with
 * the current coordinates, and otherwise it shows a long toast.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceTaxi;
import app.ui.UiUtils;

/**
 * Opens ChooseLocation for the taxi destination (mode 2, request code 2) once a position is known.
 */
public class ToClickListener implements View.OnClickListener
{
	public final ServiceTaxi taxi;

	public ToClickListener(ServiceTaxi taxi)
	{
		this.taxi = taxi;
	}

	@Override
	public void onClick(View v)
	{
		// Either coordinate at exactly 0 keeps the picker closed, so a latitude of 0.0 with any
		// longitude shows the toast.
		if (taxi.currentLatitude != 0 && taxi.currentLongitude != 0) {
			Intent intent = new Intent(taxi, ChooseLocation.class);
			intent.putExtra("mode", 2);
			intent.putExtra("curlat", taxi.currentLatitude);
			intent.putExtra("curlng", taxi.currentLongitude);
			taxi.startActivityForResult(intent, 2);
		}
		else {
			UiUtils.showToast(taxi, R.string.ErrLocationUndetected, taxi, Toast.LENGTH_LONG);
		}
	}
}
