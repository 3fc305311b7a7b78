/*
 * Switches the ServiceMart search button between a blue icon and a plain icon as the user types,
 * and gives each icon its own padding.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceMart;

public class ServiceMartSearchTextWatcher implements TextWatcher 
{
	public final ServiceMart screen;
	
	public ServiceMartSearchTextWatcher(ServiceMart screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void afterTextChanged(Editable s) 
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		try
		{
			// Reads the search field directly rather than the s argument; three or more characters
			// select the blue icon.
			if(screen.etCari.getText().toString().length() >= 3)
			{
				screen.btCari.setImageResource(R.drawable.ic_et_search_blue);
				// Converts 8 dp to pixels and rounds to nearest: at density 2.0 this is (int)(16 +
				// 0.5) = 16 px.
				int paddingPixel = (int)(8 * screen.getResources().getDisplayMetrics().density + 0.5f);
				screen.btCari.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
			}
			else
			{
				screen.btCari.setImageResource(R.drawable.ic_et_search);
				// 12 dp at density 1.5 is (int)(18 + 0.5) = 18 px. Any exception during the switch
				// is swallowed.
				int paddingPixel = (int)(12 * screen.getResources().getDisplayMetrics().density + 0.5f);
				screen.btCari.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
			}
		}
		catch(Exception e)
		{  }
	}
}
