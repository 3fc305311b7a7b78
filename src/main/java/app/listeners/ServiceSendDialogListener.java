/*
 * Acts on the choice made in a dialog for ServiceSend. It writes the chosen driverMode back onto
 * ServiceSend and, for choices 1 and 2, starts ChooseDriver for a result.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.ChooseDriver;
import com.lordedor.jakintat.ServiceSend;

public class ServiceSendDialogListener implements DialogInterface.OnClickListener {

    public final ServiceSend send;
    /**
     * Labels of the dialog's choices. Only items[0] is ever read, so the array must hold at least
     * one entry.
     */
    public final String[] items;

    public ServiceSendDialogListener(ServiceSend send, String[] items) {
        this.send = send;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent myIntent;
        switch (which) {
            case 0:
                send.driverMode = 0;
                send.selectedDriverId = "";
                send.driverOptionEdit.setText(items[0]);
                break;
            case 1:
                send.driverMode = 1;
                myIntent = new Intent(send, ChooseDriver.class);
                myIntent.putExtra("mode", send.driverMode);
                myIntent.putExtra("tipe_driver", 1);
                // Zero in either coordinate counts as no pickup point; then only mode, tipe_driver
                // 1 and radius are sent.
                if (send.fromLat!=0 && send.fromLng!=0) {
                    myIntent.putExtra("from_latitude", send.fromLat);
                    myIntent.putExtra("from_longitude", send.fromLng);
                }
                myIntent.putExtra("radius", send.radius);
                // Request code 3 is the code ServiceSend's onActivityResult receives when
                // ChooseDriver returns.
                send.startActivityForResult(myIntent, 3);
                break;
            // Choice 2 differs from choice 1 only in the mode value passed to ChooseDriver.
            case 2:
                send.driverMode = 2;
                myIntent = new Intent(send, ChooseDriver.class);
                myIntent.putExtra("mode", send.driverMode);
                myIntent.putExtra("tipe_driver", 1);
                if (send.fromLat!=0 && send.fromLng!=0) {
                    myIntent.putExtra("from_latitude", send.fromLat);
                    myIntent.putExtra("from_longitude", send.fromLng);
                }
                myIntent.putExtra("radius", send.radius);
                send.startActivityForResult(myIntent, 3);
                break;
            // Choice 3 starts no activity here and leaves the rest to openDriverPicker on
            // ServiceSend. Any other index only dismisses the dialog.
            case 3:
                send.driverMode = 3;
                send.openDriverPicker();
                break;
        }
    }
}
