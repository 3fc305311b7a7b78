/*
 * Click listener holding one ServiceRent screen. Each click calls submitOrder, and any checking of
 * the form happens there, not here.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRent;

/**
 * Places the rent order; submitOrder refuses an incomplete form.
 */
public class ServiceRentNextListener implements View.OnClickListener
{
    public final ServiceRent rent;

    public ServiceRentNextListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        rent.submitOrder();
    }
}
