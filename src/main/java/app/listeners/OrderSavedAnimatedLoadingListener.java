/*
 * Click listener for the OrderSavedAnimated screen's loading view. It reaches that view through
 * the screen's static getLoading accessor and changes only its visibility.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.OrderSavedAnimated;

public class OrderSavedAnimatedLoadingListener implements View.OnClickListener
{
    public final OrderSavedAnimated animated;

    public OrderSavedAnimatedLoadingListener(OrderSavedAnimated animated){
        this.animated = animated;
    }

    /**
     * Hides the loading view; a task still running is not stopped.
     */
    @Override
    public void onClick(View v) {
        OrderSavedAnimated.getLoading(animated).setVisibility(View.GONE);
    }
}
