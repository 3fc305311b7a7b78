/*
 * Returning true marks each long press as handled, so no default long-press action, such as text
 * selection or a context menu, runs.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

/**
 * Consumes every long press on the menu detail page; the constructor argument is unused.
 */
public class ChooseMenuLongClickListener implements View.OnLongClickListener {

    public ChooseMenuLongClickListener(ChooseMenu menu) {}

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
