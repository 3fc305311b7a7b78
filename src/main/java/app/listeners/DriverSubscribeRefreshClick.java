/*
 * Click handler for DriverSubscribe's refresh control: each click asks the screen to load its
 * driver list again, and the listener holds no state of its own.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.DriverSubscribe;

public class DriverSubscribeRefreshClick implements View.OnClickListener
{
    public final DriverSubscribe subscribe;

    public DriverSubscribeRefreshClick(DriverSubscribe subscribe){
        this.subscribe = subscribe;
    }

    /**
     * Reloads the driver list through DriverSubscribe.loadDrivers; the clicked view is not used.
     */
    @Override
    public void onClick(View v) {
        subscribe.loadDrivers();
    }
}
