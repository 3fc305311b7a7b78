package app.listeners;

import com.lordedor.jakintat.OrderSavedAnimated;

public class OrderSavedAnimationTask implements Runnable
{
    public final OrderSavedAnimated animated;

    public OrderSavedAnimationTask(OrderSavedAnimated animated){
        this.animated = animated;
    }

    /**
     * Runs every 10 s and adds 10 to the wait. The run that sees 60 starts the poll and, now at
     * 70, also calls the busy handler. The task reposts itself first, so later runs call the busy
     * handler again.
     */
    public void run() {

        if(OrderSavedAnimated.getWaitSeconds(animated) == 60)
            animated.new StatusPollTask(null).execute();

        OrderSavedAnimated.setWaitSeconds(animated, OrderSavedAnimated.getWaitSeconds(animated) + 10);
        OrderSavedAnimated.getMotorImage(animated).startAnimation(OrderSavedAnimated.getSlideAnimation(animated));
        OrderSavedAnimated.getHandler(animated).postDelayed(this, 10000);

        if(OrderSavedAnimated.getWaitSeconds(animated) > 65)
            OrderSavedAnimated.callShowDriverBusy(animated);

    }
}
