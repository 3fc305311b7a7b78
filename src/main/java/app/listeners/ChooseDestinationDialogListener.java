/*
 * Handles a pick from a four-item dialog on the ChooseDestination screen and records the chosen
 * option in that screen's driverOption. Option 0 clears the requested driver and shows the picked
 * label. Options 1 and 2 both start ChooseDriver for result code 3 and differ only in the mode
 * they pass. Option 3 hands off to the screen's own driver picker.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.ChooseDestination;
import com.lordedor.jakintat.ChooseDriver;

public class ChooseDestinationDialogListener implements DialogInterface.OnClickListener
{
	public final ChooseDestination destination;
	/**
	 * Labels of the dialog items, indexed by the same position that onClick receives as which.
	 */
	public final String[] items;
	
	public ChooseDestinationDialogListener(ChooseDestination destination, String[] items)
	{
		this.destination	=	destination;
		this.items				=	items;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The dialog is dismissed before branching, so it closes even when which is outside 0 to 3
		// and nothing else happens.
		dialog.dismiss();
		
		switch(which)
		{
			case 0:
			{
				destination.driverOption = 0;
				destination.reqDriver = "";
				destination.driverEdit.setText(items[which]);			
				break;
			}
			case 1:
			{
				destination.driverOption = 1;
				
				Intent in = new Intent(destination, ChooseDriver.class);
				in.putExtra("mode", destination.driverOption);
				in.putExtra("tipe_driver", 1);
				
				// The start coordinates are passed only when both are non-zero; zero in either one
				// means no start position, and ChooseDriver then gets no from_ extras.
				if((!(destination.fromLatitude == 0)) && (!(destination.fromLongitude == 0)))
				{
						in.putExtra("from_latitude", destination.fromLatitude);
						in.putExtra("from_longitude", destination.fromLongitude);
				}
				
				in.putExtra("radius", destination.radius);
				destination.startActivityForResult(in, 3);
				break;
			}
			case 2:
			{
				destination.driverOption = 2;
				
				Intent in = new Intent(destination, ChooseDriver.class);
				in.putExtra("mode", destination.driverOption);
				in.putExtra("tipe_driver", 1);
				
				if((!(destination.fromLatitude == 0)) && (!(destination.fromLongitude == 0)))
				{
						in.putExtra("from_latitude", destination.fromLatitude);
						in.putExtra("from_longitude", destination.fromLongitude);
				}
				
				in.putExtra("radius", destination.radius);
				destination.startActivityForResult(in, 3);
				
				break;
			}
			case 3:
			{
				destination.driverOption = 3;
				destination.openDriverPicker();
				break;
			}
		}
	}
}
