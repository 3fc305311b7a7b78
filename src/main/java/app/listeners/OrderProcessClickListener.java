/*
 * Handles a click by calling navigateBack on the held order-in-progress screen and ignores which
 * view was clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderOnProcess;

public class OrderProcessClickListener implements View.OnClickListener {
    public final OrderOnProcess process;
    public OrderProcessClickListener(OrderOnProcess pOrderOnProcess) {
        process = pOrderOnProcess;
    }
    @Override
    public void onClick(View cView) {
        process.navigateBack();
    }
}
