/*
 * Click listener that forwards any click to OrderSavedAnimated.callGoHome for the screen it was
 * built with.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderSavedAnimated;

public class OrderSavedNavClick implements View.OnClickListener
{
    public final OrderSavedAnimated animated;

    public OrderSavedNavClick(OrderSavedAnimated animated) {
        this.animated = animated;
    }

    @Override
    public void onClick(View v) {
        OrderSavedAnimated.callGoHome(animated);
    }
}
