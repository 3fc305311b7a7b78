package app.listeners;

import com.lordedor.jakintat.OrderSavedAnimated;

public class OrderSavedAnimationTask implements Runnable
{
    public final OrderSavedAnimated animated;

    public OrderSavedAnimationTask(OrderSavedAnimated animated){
        this.animated = animated;
    }

    /**
     * Runs every 10 s and adds 10 to the wait. The run that sees 60 starts the poll; the busy
     * handler is called by a later run, only when the poll has not ended the wait by then.
     */
    public void run() {

        if(OrderSavedAnimated.getSeconds(animated) == 60)
            animated.new CheckStatusTask().execute();

        OrderSavedAnimated.setSeconds(animated, OrderSavedAnimated.getSeconds(animated) + 10);
        OrderSavedAnimated.getIVMotor(animated).startAnimation(OrderSavedAnimated.getSlide(animated));
        OrderSavedAnimated.getHandler(animated).postDelayed(this, 10000);

        if(OrderSavedAnimated.getSeconds(animated) > 75)
            OrderSavedAnimated.callShowDialogWaitDriver(animated);

    }
}
