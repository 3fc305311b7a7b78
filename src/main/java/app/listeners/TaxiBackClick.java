/*
 * Header back button for ServiceTaxi: it holds the screen from construction and calls goHome on it
 * for every click.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

public class TaxiBackClick implements View.OnClickListener
{
    public final ServiceTaxi taxi;

    public TaxiBackClick(ServiceTaxi taxi){
        this.taxi = taxi;
    }

    /**
     * The header back button: returns to Home, as the back key does.
     */
    @Override
    public void onClick(View v) {
        taxi.goHome();
    }
}
