package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderOnProcess;

public class OrderTaskClickListener implements View.OnClickListener {
    public final OrderOnProcess process;
    public OrderTaskClickListener(OrderOnProcess pOrderOnProcess) {
        process = pOrderOnProcess;
    }
    @Override
    public void onClick(View cView) {
        // Each click starts a fresh DriverInfoTask bound to the held screen, so repeated clicks
        // start repeated tasks.
        process.new DriverInfoTask().execute();
    }
}
