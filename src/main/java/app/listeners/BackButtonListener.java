/*
 * Holds the food screen and passes the header click to ServiceFood.openHome, which decides the
 * navigation. The clicked view is ignored.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceFood;

/**
 * The header's back button: opens Home and closes the food screen.
 */
public class BackButtonListener implements View.OnClickListener {

    public final ServiceFood food;

    public BackButtonListener(ServiceFood food) {
        this.food = food;
    }

    @Override
    public void onClick(View v) {
        food.openHome();
    }
}
