/*
 * Positive button of the cancel confirmation. Each click builds a fresh CancelOrderTask, an inner
 * class of OrderSavedAnimated, and starts it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.OrderSavedAnimated;

/**
 * Yes in the cancel confirmation: sends the cancel for the waiting order.
 */
public class CancelYesListener implements DialogInterface.OnClickListener
{
    public final OrderSavedAnimated animated;

    public CancelYesListener(OrderSavedAnimated animated){
        this.animated = animated;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The inner class needs its outer OrderSavedAnimated instance, hence animated.new.
        animated.new CancelOrderTask().execute();
    }
}
