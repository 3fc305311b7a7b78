/*
 * Comparator over Object that casts both arguments to DriverEntry and compares their getDistance
 * strings. With equal padding, "0450" precedes "1200", matching 450 before 1200.
 */
package app.listeners;

import com.lordedor.jakintat.ServiceRide;

import java.util.Comparator;

/**
 * Orders ServiceRide.DriverEntry items by their zero-padded distance text, nearest first.
 */
public class ServiceRideDistanceComparator implements Comparator<Object>
{
	@Override
	public int compare(Object o1, Object o2)
	{
		ServiceRide.DriverEntry u1 = (ServiceRide.DriverEntry) o1;
		ServiceRide.DriverEntry u2 = (ServiceRide.DriverEntry) o2;

		return u1.getDistance().compareTo(u2.getDistance());
	}

	public ServiceRideDistanceComparator(ServiceRide.SubmitOrderTask task)
	{

	}
}
