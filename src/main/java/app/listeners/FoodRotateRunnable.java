package app.listeners;

import com.lordedor.jakintat.ServiceFood;

public class FoodRotateRunnable implements Runnable {
    public final ServiceFood food;
    public FoodRotateRunnable(ServiceFood pServiceFood) {
        food = pServiceFood;
    }
    @Override
    public void run() {
        // Advances the promo slider and wraps to 0 after the last page. With promoCount 3 the
        // order is 0, 1, 2, 0, and a promoCount of 0 or 1 always gives 0.
        if (ServiceFood.getSliderPosition(food) < ServiceFood.promoCount - 1) {
            ServiceFood.setSliderPosition(food, ServiceFood.getSliderPosition(food) + 1);
        } else {
            ServiceFood.setSliderPosition(food, 0);
        }
        ServiceFood.getPager(food).setCurrentItem(ServiceFood.getSliderPosition(food));
        ServiceFood.triggerSlide(food);
    }
}
