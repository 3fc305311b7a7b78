package app.listeners;

import com.lordedor.jakintat.ServiceSend;

import java.util.Comparator;

/**
 * Orders ServiceSend nearby drivers by their distance text; both arguments must be NearbyDriver or
 * the cast throws.
 */
public class ServiceSendSortComparator implements Comparator<Object> 
{
	@Override
	public int compare(Object o1, Object o2) 
	{
		ServiceSend.NearbyDriver u1 = (ServiceSend.NearbyDriver) o1;
		ServiceSend.NearbyDriver u2 = (ServiceSend.NearbyDriver) o2;

		// The order is by string characters, not by number: "10 km" sorts before "9 km".
		return u1.distanceText.compareTo(u2.distanceText);
	}

	public ServiceSendSortComparator(ServiceSend.SendOrderTask loader)
	{
		
	}
}
