/*
 * Click listener that hides the DetailOrder loading overlay by setting it GONE; nothing here shows
 * it again.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.DetailOrder;

public class DetailOrderHideClick implements View.OnClickListener
{
    public final DetailOrder order;

    public DetailOrderHideClick(DetailOrder order){
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        order.dialogLoading.setVisibility(View.GONE);
    }
}
