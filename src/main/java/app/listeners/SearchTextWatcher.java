/*
 * Watches ServiceFood's search field and, after every change, sets the search button's icon and
 * padding from the field's current length.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceFood;

/**
 * Switches the food search button to the blue icon once three or more characters are typed.
 */
public class SearchTextWatcher implements TextWatcher {

    public final ServiceFood food;

    public SearchTextWatcher(ServiceFood food) {
        this.food = food;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any exception raised while restyling is swallowed, and the button stays as it was.
        try {
            int paddingPixel;
            // The length is read from the field, not from s. Two characters keep the grey icon,
            // and three or more switch to blue.
            if (food.searchField.getText().toString().length() >= 3) {
                food.searchButton.setImageResource(R.drawable.ic_et_search_blue);
                // 8 dp becomes pixels with +0.5 rounding, so density 2.0 gives 16.5 and thus 16
                // px. In the other branch, 12 dp gives 24 px.
                paddingPixel = (int) (8 * food.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                food.searchButton.setImageResource(R.drawable.ic_et_search);
                paddingPixel = (int) (12 * food.getResources().getDisplayMetrics().density + 0.5f);
            }
            food.searchButton.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
        } catch (Exception e) {
        }
    }
}
