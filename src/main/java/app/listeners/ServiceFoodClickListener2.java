package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceFood;

/**
 * Click handler that forwards to showSuggestDialog on the held ServiceFood screen.
 */
public class ServiceFoodClickListener2 implements View.OnClickListener {
    public final ServiceFood food;
    public ServiceFoodClickListener2(ServiceFood pServiceFood) {
        food = pServiceFood;
    }
    @Override
    public void onClick(View cView) {
        food.showSuggestDialog();
    }
}
