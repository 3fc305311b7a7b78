/*
 * Click listener for the OrderOnProcess screen's call control. It reads driverPhone at click time,
 * so a value set after construction is the one used.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderOnProcess;

public class OrderCallClickListener implements View.OnClickListener {
    public final OrderOnProcess process;
    public OrderCallClickListener(OrderOnProcess pOrderOnProcess) {
        process = pOrderOnProcess;
    }
    @Override
    public void onClick(View cView) {
        // With an empty driver phone there is no number to call, and the click does nothing.
        if (!process.driverPhone.equals("")) {
            process.callDriver();
        }
    }
}
