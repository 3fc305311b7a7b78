/*
 * Click listener that passes each click to ChooseDestination.submitOrder. Repeated clicks call it
 * again, since nothing here disables the button.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDestination;

public class DestinationNextClick implements View.OnClickListener
{
    public final ChooseDestination destination;

    public DestinationNextClick(ChooseDestination destination){
        this.destination = destination;
    }

    /**
     * Starts order submission through ChooseDestination; the clicked view is not used.
     */
    @Override
    public void onClick(View v) {
        destination.submitOrder();
    }
}
