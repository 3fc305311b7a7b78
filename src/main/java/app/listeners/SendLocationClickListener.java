/*
 * Opens the location picker in mode 1 with the current position, under request code 1. This code
 * differs from the code 2 used by SendAutocompleteClickListener, so the two results can be told
 * apart. If either coordinate is 0, it shows a toast instead.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceSend;
import app.ui.UiUtils;

public class SendLocationClickListener implements View.OnClickListener {
    public final ServiceSend send;
    public SendLocationClickListener(ServiceSend pServiceSend) {
        send = pServiceSend;
    }
    @Override
    public void onClick(View v) {
        if (send.currentLat != 0 && send.currentLng != 0) {
            // nearbyCount is reset to 1 before each pick is started.
            send.nearbyCount = 1;
            Intent loOpenChooseLocation = new Intent(send, ChooseLocation.class);
            loOpenChooseLocation.putExtra("mode", 1);
            loOpenChooseLocation.putExtra("curlat", send.currentLat);
            loOpenChooseLocation.putExtra("curlng", send.currentLng);
            send.startActivityForResult(loOpenChooseLocation, 1);
        } else {
            UiUtils.showToast(send, R.string.ErrLocationUndetected, send, Toast.LENGTH_LONG);
        }
    }
}
