/*
 * Wraps the refresh of ServiceFood's customAdapter in a Runnable, so it can be posted to the UI
 * thread, where adapter changes must be made.
 */
package app.listeners;

import com.lordedor.jakintat.ServiceFood;

/**
 * Redraws the food screen's custom category grid on the UI thread.
 */
public class UiUpdateRunnable implements Runnable {

    public final ServiceFood food;

    public UiUpdateRunnable(ServiceFood food) {
        this.food = food;
    }

    @Override
    public void run() {
        try {
            food.customAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
