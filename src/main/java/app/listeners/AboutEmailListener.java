/*
 * Opens the device's app chooser with a prefilled email draft when a view on the About screen is
 * clicked.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.About;
import com.lordedor.jakintat.R;

public class AboutEmailListener implements View.OnClickListener
{
	public final About screen;
	
	public AboutEmailListener(About screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			// The message/rfc822 type set below makes the chooser offer email apps, and the
			// subject comes from the About screen's string resources.
			final Intent emailIntent	=	new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});	
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, screen.getResources().getString(R.string.AboutEmailSubject));
			emailIntent.setType("message/rfc822");
      
			// Any exception while building or starting the intent is swallowed, so the click then
			// does nothing.
			screen.startActivity(Intent.createChooser(emailIntent, screen.getResources().getString(R.string.AboutEmailDialogTitle)));
		}
		catch (Exception e)
		{  }
	}
}
