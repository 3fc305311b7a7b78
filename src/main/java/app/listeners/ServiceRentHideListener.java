/*
 * Click listener that reaches ServiceRent's DialogLoading field directly and sets it to GONE.
 * Nothing here makes it visible again.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRent;

/**
 * Hides the loading view; a task still running is not stopped.
 */
public class ServiceRentHideListener implements View.OnClickListener
{
    public final ServiceRent rent;

    public ServiceRentHideListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        rent.DialogLoading.setVisibility(View.GONE);
    }
}
