package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceSend;

public class SendActionClickListener implements View.OnClickListener {
    public final ServiceSend send;
    public SendActionClickListener(ServiceSend pServiceSend) {
        send = pServiceSend;
    }
    @Override
    public void onClick(View cView) {
        send.openContactPicker();
    }
}
