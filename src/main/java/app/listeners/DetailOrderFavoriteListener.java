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
		// An empty driver id leaves no driver to favourite, so the click does nothing.
		if(DetailOrder.getDriverId(screen).equals("")){}
		else
		{
			DetailOrder.getDb(screen).open();
			int status = DetailOrder.getDb(screen).isFavorite(DetailOrder.getDriverId(screen));
			DetailOrder.getDb(screen).close();

			// Status 0 means not yet a favourite; any other value removes it. The database is
			// opened and closed around each call.
			if(status==0)
			{
				DetailOrder.getDb(screen).open();
				DetailOrder.getDb(screen).insertFavorite(DetailOrder.getDriverId(screen));
				DetailOrder.getDb(screen).close();
				DetailOrder.getSubscribeButton(screen).setImageResource(R.mipmap.bt_subscribe_on);
			}
			else
			{
				DetailOrder.getDb(screen).open();
				DetailOrder.getDb(screen).deleteFavorite(DetailOrder.getDriverId(screen));
				DetailOrder.getDb(screen).close();
				DetailOrder.getSubscribeButton(screen).setImageResource(R.mipmap.bt_subscribe_off);
			}
		}
	}
}
