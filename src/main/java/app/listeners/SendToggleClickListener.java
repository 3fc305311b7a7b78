/*
 * Reveals the from-detail layout on click and hides the toggle that revealed it; nothing here
 * reverses the change.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceSend;

public class SendToggleClickListener implements View.OnClickListener {
    public final ServiceSend send;
    public SendToggleClickListener(ServiceSend pServiceSend) {
        send = pServiceSend;
    }
    @Override
    public void onClick(View cView) {
        send.fromDetailToggle.setVisibility(View.GONE);
        send.fromDetailLayout.setVisibility(View.VISIBLE);
    }
}
