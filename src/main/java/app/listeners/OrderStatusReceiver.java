/*
 * Broadcast receiver tied to one OrderSavedAnimated screen. Each broadcast carries a transaction
 * id in the "id_transaksi" extra, which is compared with the id the screen holds.
 */
package app.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordedor.jakintat.OrderSavedAnimated;

public class OrderStatusReceiver extends BroadcastReceiver {
    public final OrderSavedAnimated animated;
    public OrderStatusReceiver(OrderSavedAnimated animated){
        this.animated = animated;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for any other transaction id fall through and leave the screen unchanged.
        String idTransaction = intent.getStringExtra("id_transaksi");
        // Only the push for the order this screen waits on moves it to OrderOnProcess.
        if(idTransaction.equals(OrderSavedAnimated.getIDTransaction(animated))) {
            OrderSavedAnimated.callOrderTaken(animated);
        }
    }
}
