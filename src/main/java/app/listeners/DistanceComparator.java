/*
 * Comparator over Object that casts both arguments, so sorting elements of any other type throws
 * ClassCastException. The constructor takes an OrderSubmitTask and keeps nothing.
 */
package app.listeners;

import com.lordedor.jakintat.ChooseDestination;

import java.util.Comparator;

/**
 * Orders ChooseDestination.DriverEntry items by their zero-padded distance text, nearest first.
 */
public class DistanceComparator implements Comparator<Object>
{
	@Override
	public int compare(Object o1, Object o2)
	{
		ChooseDestination.DriverEntry u1 = (ChooseDestination.DriverEntry) o1;
		ChooseDestination.DriverEntry u2 = (ChooseDestination.DriverEntry) o2;

		return u1.distanceKm.compareTo(u2.distanceKm);
	}

	public DistanceComparator(ChooseDestination.OrderSubmitTask task)
	{

	}
}
