/*
 * Casts both arguments to ChooseDriver.Driver and compares their sortKey. Other element types
 * throw ClassCastException, and the constructor argument is ignored.
 */
package app.listeners;

import com.lordedor.jakintat.ChooseDriver;

import java.util.Comparator;

/**
 * Orders ChooseDriver.Driver rows by their zero-padded distance key, nearest first.
 */
public class DriverComparator implements Comparator<Object>
{
	@Override
	public int compare(Object o1, Object o2)
	{
		ChooseDriver.Driver u1 = (ChooseDriver.Driver) o1;
		ChooseDriver.Driver u2 = (ChooseDriver.Driver) o2;

		return u1.sortKey.compareTo(u2.sortKey);
	}

	public DriverComparator(ChooseDriver driver)
	{

	}
}
