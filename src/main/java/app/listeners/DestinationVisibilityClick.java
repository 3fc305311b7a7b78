/*
 * Click listener that swaps a ChooseDestination screen's detail button for its detail layout,
 * hiding the button and showing the layout.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDestination;

public class DestinationVisibilityClick implements View.OnClickListener
{
    public final ChooseDestination destination;

    public DestinationVisibilityClick(ChooseDestination destination){
        this.destination = destination;
    }

    @Override
    public void onClick(View v) {
        // GONE rather than INVISIBLE, so the button frees its space once the layout appears.
        destination.detailToButton.setVisibility(View.GONE);
        destination.detailToLayout.setVisibility(View.VISIBLE);
    }
}
