/*
 * Holds one ServiceRent and, when run, tells its categoryAdapter that the data changed.
 */
package app.listeners;

import com.lordedor.jakintat.ServiceRent;

/**
 * Redraws the rent category list on the UI thread after an image has loaded.
 */
public class ServiceRentRefreshRunnable implements Runnable
{
    public final ServiceRent rent;

    public ServiceRentRefreshRunnable(ServiceRent rent)
    {
        this.rent = rent;
    }

    @Override
    public void run()
    {
        // Any exception, including one from a null adapter, is caught and dropped, so the run does
        // nothing.
        try
        {
            rent.categoryAdapter.notifyDataSetChanged();
        }
        catch(Exception e)
        {  }
    }
}
