/*
 * Toggles the order's driver id in the screen's local database on click and switches the subscribe
 * button image to match.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.DetailOrder;
import com.lordedor.jakintat.R;

public class DetailOrderFavoriteListener implements View.OnClickListener 
{
	public final DetailOrder screen;
	
	public DetailOrderFavoriteListener(DetailOrder screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		// An empty driver id makes the click do nothing.
		if(screen.idDriver.equals("")){}
		else
		{
			screen.db.openDatabase();
			int status = screen.db.containsKeyword(screen.idDriver);
			screen.db.close();

			// A status of 0 means the id is absent, so it is inserted and the button turns on; any
			// other value deletes it and turns the button off. Each database step opens and closes
			// the database on its own.
			if(status==0)
			{
				screen.db.openDatabase();
				screen.db.insertIfMissing(screen.idDriver);
				screen.db.close();
				screen.subscribeButton.setImageResource(R.mipmap.bt_subscribe_on);
			}
			else
			{
				screen.db.openDatabase();
				screen.db.deleteKeyword(screen.idDriver);
				screen.db.close();
				screen.subscribeButton.setImageResource(R.mipmap.bt_subscribe_off);
			}
		}
	}
}
