/*
 * Calls cancel on the clicked dialog, the same as ServiceRideCancelListener, so the dialog's
 * cancel listener runs too.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ServiceRide;

public class ServiceRideDismissListener implements DialogInterface.OnClickListener {

    public ServiceRideDismissListener(ServiceRide ride) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
