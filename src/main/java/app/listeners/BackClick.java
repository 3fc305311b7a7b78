/*
 * Passes the header click to ServiceRent.goback, which chooses the step back from the screen's
 * current state. The listener keeps no state of its own.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceRent;

/**
 * The header's back button: steps back one state, or leaves for Home from the category list.
 */
public class BackClick implements View.OnClickListener
{
    public final ServiceRent rent;

    public BackClick(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        rent.goback();
    }
}
