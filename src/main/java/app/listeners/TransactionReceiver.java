/*
 * Reacts to broadcasts about a transaction for the order-in-progress screen that holds this
 * receiver. Only a broadcast whose id_transaksi extra equals that screen's transactionId starts a
 * new OrderStatusTask, and other transactions are ignored.
 */
package app.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordedor.jakintat.OrderOnProcess;

public class TransactionReceiver extends BroadcastReceiver {
    public final OrderOnProcess orderProcess;
    public TransactionReceiver(OrderOnProcess pOrderOnProcess){
        orderProcess = pOrderOnProcess;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String loStatIdTrans = intent.getStringExtra("id_transaksi");
        if(loStatIdTrans.equals(orderProcess.transactionId)) {
            // Each matching broadcast starts a separate task, so several broadcasts run several
            // status tasks.
            orderProcess.new OrderStatusTask().execute();
        }
    }
}
