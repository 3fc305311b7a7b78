/*
 * Click listener that works on two public views of ServiceRent. The toggle icon is hidden first,
 * then the destination detail layout is shown, and nothing here reverses this.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRent;

/**
 * Swaps the destination's note toggle for the note field.
 */
public class ServiceRentToggleListener implements View.OnClickListener
{
    public final ServiceRent rent;

    public ServiceRentToggleListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        rent.IVShowDetailTo.setVisibility(View.GONE);
        rent.RLToDetail.setVisibility(View.VISIBLE);
    }
}
