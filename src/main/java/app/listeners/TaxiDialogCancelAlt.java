package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ServiceTaxi;

/**
 * Same as TaxiDialogCancel: the taxi argument is dropped and the dialog is cancelled.
 */
public class TaxiDialogCancelAlt implements DialogInterface.OnClickListener
{
    public TaxiDialogCancelAlt(ServiceTaxi taxi){
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
