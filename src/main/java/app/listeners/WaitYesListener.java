/*
 * Restarts OrderSavedAnimated's waiting when the user agrees to wait, reaching its counter and
 * handler through static accessors.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.OrderSavedAnimated;

/**
 * "I'll wait" in the busy dialog: starts the waiting cycle again from its first 10 s, so the
 * animation runs and the order is polled again.
 */
public class WaitYesListener implements DialogInterface.OnClickListener
{
    public final OrderSavedAnimated animated;

    public WaitYesListener(OrderSavedAnimated animated){
        this.animated = animated;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OrderSavedAnimated.setSeconds(animated, 10);
        // The counter is reset before CheckOrderChange is scheduled 10000 ms later on the same
        // handler.
        OrderSavedAnimated.getHandler(animated).postDelayed(animated.CheckOrderChange, 10000);
    }
}
