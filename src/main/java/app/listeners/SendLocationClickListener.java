package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceSend;

public class SendLocationClickListener implements View.OnClickListener {
    public final ServiceSend send;
    public SendLocationClickListener(ServiceSend pServiceSend) {
        send = pServiceSend;
    }
    @Override
    public void onClick(View p1) {
        // A coordinate of exactly 0 counts as no fix yet, so the picker opens only once both
        // values are non-zero.
        if (ServiceSend.getCurrentLat(send) != 0 && ServiceSend.getCurrentLng(send) != 0) {
            ServiceSend.setNearbyCount(send, 1);
            Intent loOpenChooseLocation = new Intent(send, ChooseLocation.class);
            loOpenChooseLocation.putExtra("mode", 1);
            loOpenChooseLocation.putExtra("curlat", ServiceSend.getCurrentLat(send));
            loOpenChooseLocation.putExtra("curlng", ServiceSend.getCurrentLng(send));
            // Request code 1 pairs with mode 1, which keeps this result apart from the mode 2
            // picker opened with request code 2.
            send.startActivityForResult(loOpenChooseLocation, 1);
        } else {
            c.a.a.a.a_2.a(send, R.string.ErrLocationUndetected, send, 1);
        }
    }
}
