package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.ChooseDestination;
import com.lordedor.jakintat.ChooseDriver;

/**
 * items holds the option labels and is indexed by the same which value.
 */
public class ChooseDestinationDialogListener implements DialogInterface.OnClickListener
{
	public final ChooseDestination destination;
	public final String[] items;
	
	public ChooseDestinationDialogListener(ChooseDestination destination, String[] items)
	{
		this.destination	=	destination;
		this.items				=	items;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		
		// Options 0 to 3 set the matching driver option; any other index only dismisses the
		// dialog.
		switch(which)
		{
			case 0:
			{
				// Option 0 clears any requested driver and shows the chosen label.
				ChooseDestination.setDriverOption(destination, 0);
				ChooseDestination.setReqDriver(destination, "");
				ChooseDestination.getDestinationText(destination).setText(items[which]);			
				break;
			}
			case 1:
			{
				ChooseDestination.setDriverOption(destination, 1);
				
				Intent in = new Intent(destination, ChooseDriver.class);
				in.putExtra("mode", ChooseDestination.getDriverOption(destination));
				in.putExtra("tipe_driver", 1);
				
				// The origin is sent only when both coordinates are non-zero; otherwise
				// ChooseDriver gets no from_latitude or from_longitude.
				if((!(ChooseDestination.getFromLatitude(destination) == 0)) && (!(ChooseDestination.getFromLongitude(destination) == 0)))
				{
						in.putExtra("from_latitude", ChooseDestination.getFromLatitude(destination));
						in.putExtra("from_longitude", ChooseDestination.getFromLongitude(destination));
				}
				
				in.putExtra("radius", ChooseDestination.getRadius(destination));
				// The result returns with request code 3; options 1 and 2 differ only in mode.
				destination.startActivityForResult(in, 3);
				break;
			}
			case 2:
			{
				ChooseDestination.setDriverOption(destination, 2);
				
				Intent in = new Intent(destination, ChooseDriver.class);
				in.putExtra("mode", ChooseDestination.getDriverOption(destination));
				in.putExtra("tipe_driver", 1);
				
				if((!(ChooseDestination.getFromLatitude(destination) == 0)) && (!(ChooseDestination.getFromLongitude(destination) == 0)))
				{
						in.putExtra("from_latitude", ChooseDestination.getFromLatitude(destination));
						in.putExtra("from_longitude", ChooseDestination.getFromLongitude(destination));
				}
				
				in.putExtra("radius", ChooseDestination.getRadius(destination));
				destination.startActivityForResult(in, 3);
				
				break;
			}
			case 3:
			{
				ChooseDestination.setDriverOption(destination, 3);
				ChooseDestination.startDriverPicker(destination);
				break;
			}
		}
	}
}
