package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceFood;

public class ServiceFoodClickListener implements View.OnClickListener {

    public final ServiceFood food;

    public ServiceFoodClickListener(ServiceFood sFoodA) {
        food = sFoodA;
    }

    @Override
    public void onClick(View v) {
        ServiceFood.openSearch(food);
    }
}
