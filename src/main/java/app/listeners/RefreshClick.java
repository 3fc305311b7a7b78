/*
 * Click listener holding one ServiceRent screen. Each click calls categoryLoad, whatever view was
 * clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRent;

/**
 * The header's refresh button: loads the rent categories again.
 */
public class RefreshClick implements View.OnClickListener
{
    public final ServiceRent rent;

    public RefreshClick(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        rent.categoryLoad();
    }
}
