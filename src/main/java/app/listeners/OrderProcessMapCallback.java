package app.listeners;

import com.lordedor.jakintat.OrderOnProcess;
import com.google.android.gms.maps.model.LatLng;

public class OrderProcessMapCallback implements c.c.b.d.p
{
	public final OrderOnProcess process;
	
	public OrderProcessMapCallback(OrderOnProcess process)
	{
		this.process	=	process;
	}
	
	@Override
	public void a(c.c.b.d.a_2 topic)
	{
		try
		{
			Coordinates coordinate = c.c.b.d.d.c.a.a_2.a(topic.a.b.getValue(), Coordinates.class);

			// Without a driver marker, updates are dropped, not queued.
			if(OrderOnProcess.getDriverMarker(process) == null) {}
			else
			{
				// Stored coordinates are degrees multiplied by 1,000,000
				Double lat2 = ((Double.parseDouble(coordinate.latitude))/1000000);
				// For example, -8409518 becomes -8.409518; a parse failure is swallowed and the
				// marker stays put.
				Double lng2 = ((Double.parseDouble(coordinate.longitude))/1000000);
				OrderOnProcess.getDriverMarker(process).moveTo(new LatLng(lat2, lng2));
			}
		}
		catch(Exception e)
		{  }
	}

	@Override
	public void a(c.c.b.d.b_2 topic)
	{
		
	}
}
