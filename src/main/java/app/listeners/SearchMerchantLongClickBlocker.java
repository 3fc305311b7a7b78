/*
 * Consumes every long click on the view it is attached to by returning true, so no default
 * long-press action follows.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.SearchMerchant;

public class SearchMerchantLongClickBlocker implements View.OnLongClickListener {

    public SearchMerchantLongClickBlocker(SearchMerchant merchant) {}

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
