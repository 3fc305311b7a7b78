/*
 * Click listener that holds the ChooseDestination screen and passes each click to
 * showDriverDialog. It keeps no state other than that reference.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDestination;

public class DestinationDriverClick implements View.OnClickListener
{
    public final ChooseDestination destination;

    public DestinationDriverClick(ChooseDestination destination){
        this.destination = destination;
    }

    /**
     * Opens the driver dialog through ChooseDestination; the clicked view is not used.
     */
    @Override
    public void onClick(View v) {
        destination.showDriverDialog();
    }
}
