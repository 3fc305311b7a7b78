/*
 * The screen reference is set once in the constructor and is final, so each listener always serves
 * the same ServiceFood. The clicked view is not read.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceFood;

/**
 * Click handler that forwards to showSuggestDialog on the held ServiceFood screen.
 */
public class ServiceFoodSuggestListener implements View.OnClickListener {
    public final ServiceFood food;
    public ServiceFoodSuggestListener(ServiceFood pServiceFood) {
        food = pServiceFood;
    }
    @Override
    public void onClick(View cView) {
        food.showSuggestDialog();
    }
}
