/*
 * View click listener that runs OrderSavedAnimated.callCancel on its screen, the same action as
 * OrderSavedDialogClick.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderSavedAnimated;

public class OrderSavedDismissClick implements View.OnClickListener
{
    public final OrderSavedAnimated animated;

    public OrderSavedDismissClick(OrderSavedAnimated animated)
    {
        this.animated = animated;
    }

    @Override
    public void onClick(View v) {
        OrderSavedAnimated.callCancel(animated);
    }
}
