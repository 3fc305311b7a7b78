/*
 * Passes any click to ServiceFood.openSearch with the ServiceFood held from construction, ignoring
 * which view was clicked.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceFood;

public class ServiceFoodClickListener implements View.OnClickListener {

    public final ServiceFood food;

    public ServiceFoodClickListener(ServiceFood food) {
        this.food = food;
    }

    @Override
    public void onClick(View v) {
        ServiceFood.openSearch(food);
    }
}
