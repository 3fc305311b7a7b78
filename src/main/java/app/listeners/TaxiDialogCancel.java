/*
 * Dialog button listener that cancels its dialog; the ServiceTaxi argument is not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ServiceTaxi;

public class TaxiDialogCancel implements DialogInterface.OnClickListener
{
    public TaxiDialogCancel(ServiceTaxi taxi){
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
