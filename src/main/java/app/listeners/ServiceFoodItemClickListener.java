/*
 * Opens ChooseMerchant for the main category at the tapped position, with tipe_layanan 4 and
 * id_category set from that category's id.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ChooseMerchant;
import com.lordedor.jakintat.ServiceFood;

public class ServiceFoodItemClickListener implements AdapterView.OnItemClickListener {

    public final ServiceFood food;

    public ServiceFoodItemClickListener(ServiceFood food) {
        this.food = food;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // An id of "12" is sent as 12. Any failure, such as a position past the end of
        // mainCategories or an id like "abc" that parseInt rejects, is swallowed, and the tap
        // opens nothing.
        try {
            ServiceFood.CategoryItem category = food.mainCategories[position];
            Intent myIntent = new Intent(food, ChooseMerchant.class);
            myIntent.putExtra("tipe_layanan", 4);
            myIntent.putExtra("id_category", Integer.parseInt(category.id));
            food.startActivity(myIntent);
        } catch (Exception ignored) {}
    }
}
