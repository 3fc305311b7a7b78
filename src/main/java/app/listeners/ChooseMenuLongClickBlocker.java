/*
 * Consumes every long click on the view it is attached to by returning true, so no default
 * long-press action follows.
 */
package app.listeners;

import android.view.View;

public class ChooseMenuLongClickBlocker implements View.OnLongClickListener {

    public ChooseMenuLongClickBlocker(ChooseMenuOrderDetailListener listener) {}

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
