package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lordedor.jakintat.ChooseDriver;
import com.lordedor.jakintat.ServiceSend;

public class ServiceSendDialogListener implements DialogInterface.OnClickListener {

    public final ServiceSend send;
    public final String[] items;

    public ServiceSendDialogListener(ServiceSend sSendA, String[] itemsA) {
        send = sSendA;
        items = itemsA;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent myIntent;
        switch (which) {
            case 0:
                ServiceSend.setDriverMode(send, 0);
                ServiceSend.setSelectedDriverId(send, "");
                ServiceSend.getDriverOptionEdit(send).setText(items[0]);
                break;
            case 1:
                ServiceSend.setDriverMode(send, 1);
                myIntent = new Intent(send, ChooseDriver.class);
                myIntent.putExtra("mode", ServiceSend.getDriverMode(send));
                myIntent.putExtra("tipe_driver", 1);
                if (ServiceSend.getFromLat(send)!=0 && ServiceSend.getFromLng(send)!=0) {
                    myIntent.putExtra("from_latitude", ServiceSend.getFromLat(send));
                    myIntent.putExtra("from_longitude", ServiceSend.getFromLng(send));
                }
                myIntent.putExtra("radius", ServiceSend.getRadius(send));
                send.startActivityForResult(myIntent, 3);
                break;
            case 2:
                ServiceSend.setDriverMode(send, 2);
                myIntent = new Intent(send, ChooseDriver.class);
                myIntent.putExtra("mode", ServiceSend.getDriverMode(send));
                myIntent.putExtra("tipe_driver", 1);
                if (ServiceSend.getFromLat(send)!=0 && ServiceSend.getFromLng(send)!=0) {
                    myIntent.putExtra("from_latitude", ServiceSend.getFromLat(send));
                    myIntent.putExtra("from_longitude", ServiceSend.getFromLng(send));
                }
                myIntent.putExtra("radius", ServiceSend.getRadius(send));
                send.startActivityForResult(myIntent, 3);
                break;
            case 3:
                ServiceSend.setDriverMode(send, 3);
                ServiceSend.callOpenDriverPicker(send);
                break;
        }
    }
}
