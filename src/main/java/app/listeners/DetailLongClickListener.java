/*
 * Returning true reports each long press as handled, so the view's own long-press behaviour never
 * runs.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.Promotion;

/**
 * Consumes every long press on the promo page; the constructor argument is unused.
 */
public class DetailLongClickListener implements View.OnLongClickListener {

    public DetailLongClickListener(Promotion promotion) {}

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
