/*
 * Casts each argument to ServiceTaxi.NearbyDriver and leaves the result to distance.compareTo, so
 * the order is exactly that field's natural order. The OrderTask argument is not kept.
 */
package app.listeners;

import com.lordedor.jakintat.ServiceTaxi;

import java.util.Comparator;

/**
 * Orders ServiceTaxi.NearbyDriver items by their zero-padded distance text, nearest first.
 */
public class DriverDistanceComparator implements Comparator<Object>
{
	@Override
	public int compare(Object o1, Object o2)
	{
		ServiceTaxi.NearbyDriver u1 = (ServiceTaxi.NearbyDriver) o1;
		ServiceTaxi.NearbyDriver u2 = (ServiceTaxi.NearbyDriver) o2;

		return u1.distance.compareTo(u2.distance);
	}

	public DriverDistanceComparator(ServiceTaxi.OrderTask task)
	{

	}
}
