/*
 * Opens the location picker in mode 2 for the send screen. It passes the current position and the
 * driver type as the ShowAutoComplete extra, and waits for a result under request code 2. Without
 * a detected position, it shows an error toast instead.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceSend;
import app.ui.UiUtils;

public class SendAutocompleteClickListener implements View.OnClickListener {
    public final ServiceSend send;
    public SendAutocompleteClickListener(ServiceSend pServiceSend) {
        send = pServiceSend;
    }
    @Override
    public void onClick(View v) {
        // Either coordinate being exactly 0 counts as undetected, so a position on the equator or
        // the prime meridian also gets the toast.
        if (send.currentLat != 0 && send.currentLng != 0) {
            Intent loOpenChooseLocation = new Intent(send, ChooseLocation.class);
            loOpenChooseLocation.putExtra("mode", 2);
            loOpenChooseLocation.putExtra("curlat", send.currentLat);
            loOpenChooseLocation.putExtra("curlng", send.currentLng);
            loOpenChooseLocation.putExtra("ShowAutoComplete", send.driverType);
            send.startActivityForResult(loOpenChooseLocation, 2);
        } else {
            UiUtils.showToast(send, R.string.ErrLocationUndetected, send, Toast.LENGTH_LONG);
        }
    }
}
