/*
 * Reveals the to-detail layout on click and hides the toggle that revealed it; nothing here
 * reverses the change.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceSend;

public class SendVisibilityClickListener implements View.OnClickListener{
    public final ServiceSend send;
    public SendVisibilityClickListener(ServiceSend pServiceSend) {
        send = pServiceSend;
    }
    @Override
    public void onClick(View cView) {
        send.toDetailToggle.setVisibility(View.GONE);
        send.toDetailLayout.setVisibility(View.VISIBLE);
    }
}
