/*
 * Item click handler for ServiceFood's category list. The clicked position indexes
 * food.customCategories, so the list must show that array in the same order.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ChooseMerchant;
import com.lordedor.jakintat.ServiceFood;

/**
 * Opens the merchants of the tapped server category for the food service (type 4).
 */
public class CustomCategoryClickListener implements AdapterView.OnItemClickListener {

    public final ServiceFood food;

    public CustomCategoryClickListener(ServiceFood food) {
        this.food = food;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ServiceFood.CategoryItem category = food.customCategories[position];
            Intent intent = new Intent(food, ChooseMerchant.class);
            intent.putExtra("tipe_layanan", 4);
            // The category id is parsed from text. A non-numeric id, or a position past the end of
            // the array, throws and the click is dropped.
            intent.putExtra("id_category", Integer.parseInt(category.id));
            food.startActivity(intent);
        } catch (Exception ignored) {}
    }
}
