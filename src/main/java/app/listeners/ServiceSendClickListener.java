/*
 * Calls handleBack on the held ServiceSend whenever the view it is set on is clicked; the view
 * itself is not consulted.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceSend;

public class ServiceSendClickListener implements View.OnClickListener {

    public final ServiceSend send;

    public ServiceSendClickListener(ServiceSend send) {
        this.send = send;
    }

    @Override
    public void onClick(View v) {
        send.handleBack();
    }
}
