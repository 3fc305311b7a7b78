package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDestination;

public class DestinationActionClick implements View.OnClickListener
{
    public final ChooseDestination destination;

    public DestinationActionClick(ChooseDestination destination){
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
