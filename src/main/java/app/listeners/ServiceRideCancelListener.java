/*
 * Cancels the dialog whose button was clicked, which also fires any cancel listener the dialog
 * has.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ServiceRide;

public class ServiceRideCancelListener implements DialogInterface.OnClickListener {

    public ServiceRideCancelListener(ServiceRide ride) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
