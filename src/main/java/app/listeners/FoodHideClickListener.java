/*
 * Hides the food screen's loading layout on click, using GONE so it also stops taking layout
 * space.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceFood;

public class FoodHideClickListener implements View.OnClickListener  {
    public final ServiceFood food;
    public FoodHideClickListener(ServiceFood pServiceFood) {
        food = pServiceFood;
    }
    @Override
    public void onClick(View cView) {
        food.loadingLayout.setVisibility(View.GONE);
    }
}
