/*
 * Watches the merchant keyword field and restyles ChooseMerchant's search button on every change.
 * The icon and the padding depend only on the field's current text length.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.lordedor.jakintat.ChooseMerchant;
import com.lordedor.jakintat.R;

/**
 * Switches the merchant search button to the blue icon once three or more characters are typed.
 */
public class MerchantSearchTextWatcher implements TextWatcher {

    public final ChooseMerchant merchant;

    public MerchantSearchTextWatcher(ChooseMerchant merchant) {
        this.merchant = merchant;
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
            // The length comes from the keyword field itself, not from s. "ab" keeps the grey icon
            // and "abc" switches to blue.
            if (ChooseMerchant.getKeywordEdit(merchant).getText().toString().length() >= 3) {
                ChooseMerchant.getSearchButton(merchant).setImageResource(R.drawable.ic_et_search_blue);
                // Converts 8 dp to pixels, rounding by adding 0.5 before the int cast. At density
                // 1.5 this gives 12.5, so 12 px, while the grey branch's 12 dp gives 18.5, so 18
                // px.
                paddingPixel = (int) (8 * merchant.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                ChooseMerchant.getSearchButton(merchant).setImageResource(R.drawable.ic_et_search);
                paddingPixel = (int) (12 * merchant.getResources().getDisplayMetrics().density + 0.5f);
            }
            // The same value pads all four sides, so the padding is set again on every keystroke.
            ChooseMerchant.getSearchButton(merchant).setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
        } catch (Exception e) {
        }
    }
}
