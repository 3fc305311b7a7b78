/*
 * Advances the food screen's promo slider by one page, moves the pager there, and then calls
 * scheduleSlide on the same screen.
 */
package app.listeners;

import com.lordedor.jakintat.ServiceFood;

public class FoodRotateRunnable implements Runnable {
    public final ServiceFood food;
    public FoodRotateRunnable(ServiceFood pServiceFood) {
        food = pServiceFood;
    }
    @Override
    public void run() {
        // Wraps after the last promo, so with promoCount 3 the position goes 0, 1, 2, 0.
        if (food.sliderPosition < ServiceFood.promoCount - 1) {
            food.sliderPosition = food.sliderPosition + 1;
        } else {
            food.sliderPosition = 0;
        }
        food.pager.setCurrentItem(food.sliderPosition);
        food.scheduleSlide();
    }
}
