/*
 * Dialog button listener that runs OrderSavedAnimated.callCancel for its screen, whatever button
 * was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.OrderSavedAnimated;

public class OrderSavedDialogClick implements DialogInterface.OnClickListener
{
    public final OrderSavedAnimated animated;

    public OrderSavedDialogClick(OrderSavedAnimated animated){
        this.animated = animated;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OrderSavedAnimated.callCancel(animated);
    }
}
