package app.listeners;

import com.lordedor.jakintat.OrderOnProcess;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Moves the driver marker on the OrderOnProcess map each time the watched Firebase value changes,
 * reading the value as Coordinates. Changes that arrive before the screen has created the marker
 * are dropped.
 */
public class OrderProcessMapCallback implements ValueEventListener
{
	public final OrderOnProcess process;
	
	public OrderProcessMapCallback(OrderOnProcess process)
	{
		this.process	=	process;
	}
	
	@Override
	public void onDataChange(DataSnapshot topic)
	{
		try
		{
			// A missing value or an unparsable coordinate throws and is swallowed, so the marker
			// stays where it was.
			Coordinates coordinate = topic.getValue(Coordinates.class);

			if(process.driverMarker == null) {}
			else
			{
				// Stored coordinates are degrees multiplied by 1,000,000
				Double driverLat = ((Double.parseDouble(coordinate.latitude))/1000000);
				// For example, a stored latitude of "-6200000" divided by 1000000 gives -6.2
				// degrees.
				Double driverLng = ((Double.parseDouble(coordinate.longitude))/1000000);
				process.driverMarker.setPosition(new LatLng(driverLat, driverLng));
			}
		}
		catch(Exception e)
		{  }
	}

	/**
	 * Cancellation of the listener is ignored.
	 */
	@Override
	public void onCancelled(DatabaseError topic)
	{
		
	}
}
