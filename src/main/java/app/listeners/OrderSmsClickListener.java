/*
 * Click listener for the OrderOnProcess screen's message control. The driver phone is read from
 * the screen on each click and passed unchanged to openWhatsApp.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderOnProcess;

public class OrderSmsClickListener implements View.OnClickListener {
    public final OrderOnProcess process;
    public OrderSmsClickListener(OrderOnProcess pOrderOnProcess) {
        process = pOrderOnProcess;
    }
    @Override
    public void onClick(View cView) {
        // WhatsApp opens only when a driver phone is set. An empty phone makes the click a no-op.
        if (!process.driverPhone.equals("")) {
            process.openWhatsApp(process.driverPhone);
        }
    }
}
