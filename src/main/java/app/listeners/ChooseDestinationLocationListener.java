/*
 * Starts the ChooseLocation screen for result code 2 in mode 2, seeded with the current position,
 * or shows a long error toast when no position is known.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.ChooseDestination;
import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import app.ui.UiUtils;

public class ChooseDestinationLocationListener implements View.OnClickListener
{
	public final ChooseDestination screen;
	
	public ChooseDestinationLocationListener(ChooseDestination screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		// A zero latitude or a zero longitude counts as an undetected position.
		if((screen.currentLatitude == 0) || (screen.currentLongitude == 0))
		{
			UiUtils.showToast(screen, R.string.ErrLocationUndetected, screen, Toast.LENGTH_LONG);
		}
		else
		{
			Intent intent = new Intent(screen, ChooseLocation.class);
			intent.putExtra("mode", 2);
			intent.putExtra("curlat", screen.currentLatitude);
			intent.putExtra("curlng", screen.currentLongitude);
			screen.startActivityForResult(intent, 2);
		}
	}

}
