/*
 * Click listener for ChooseDestination that changes only the visibility of the screen's
 * loadingLayout field, which makes the views beneath reachable again.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDestination;

public class DestinationHideClick implements View.OnClickListener
{
    public final ChooseDestination destination;

    public DestinationHideClick(ChooseDestination destination){
        this.destination = destination;
    }

    /**
     * Only hides the loading layout; it does not stop whatever was loading.
     */
    @Override
    public void onClick(View v) {
        destination.loadingLayout.setVisibility(View.GONE);
    }
}
