/*
 * Holds one ServiceRent and, each time it runs, tells that screen's menuAdapter that its data
 * changed.
 */
package app.listeners;

import com.lordedor.jakintat.ServiceRent;

/**
 * Redraws the rent menu list on the UI thread after an image has loaded.
 */
public class MenuUiRunnable implements Runnable
{
    public final ServiceRent rent;

    public MenuUiRunnable(ServiceRent rent)
    {
        this.rent = rent;
    }

    @Override
    public void run()
    {
        // Any exception, including one from a null adapter, is caught and dropped, so the run
        // simply does nothing.
        try
        {
            rent.menuAdapter.notifyDataSetChanged();
        }
        catch(Exception e)
        {  }
    }
}
