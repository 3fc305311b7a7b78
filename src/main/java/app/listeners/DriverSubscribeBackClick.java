/*
 * Routes a click on DriverSubscribe's back control to its goToSettings method, holding only the
 * screen reference given at construction.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.DriverSubscribe;

public class DriverSubscribeBackClick implements View.OnClickListener
{
    /**
     * Set once in the constructor; the listener keeps no other state.
     */
    public final DriverSubscribe subscribe;

    public DriverSubscribeBackClick(DriverSubscribe subscribe){
        this.subscribe = subscribe;
    }

    /**
     * Delegates to DriverSubscribe.goToSettings; no state changes here.
     */
    @Override
    public void onClick(View v) {
        subscribe.goToSettings();
    }
}
