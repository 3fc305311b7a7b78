package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceTaxi;

public class TaxiActionClick implements View.OnClickListener
{
    public final ServiceTaxi taxi;

    public TaxiActionClick(ServiceTaxi taxi){
        this.taxi = taxi;
    }

    /**
     * Opens the mode dialog whose choices TaxiModeDialogClick handles.
     */
    @Override
    public void onClick(View v) {
        ServiceTaxi.showModeDialog(taxi);
    }
}
