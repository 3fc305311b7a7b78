/*
 * Click listener holding one ServiceSend screen. Each click calls openContactPicker, and the
 * clicked view is ignored.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceSend;

public class SendContactClickListener implements View.OnClickListener {
    public final ServiceSend send;
    public SendContactClickListener(ServiceSend pServiceSend) {
        send = pServiceSend;
    }
    @Override
    public void onClick(View cView) {
        send.openContactPicker();
    }
}
