/*
 * Click listener that starts Home from the OrderSaved screen and then finishes OrderSaved, so Back
 * does not return to it.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lordedor.jakintat.Home;
import com.lordedor.jakintat.OrderSaved;

public class OrderSavedHomeClick implements View.OnClickListener
{
    public final OrderSaved saved;

    public OrderSavedHomeClick(OrderSaved saved){
        this.saved = saved;
    }

    @Override
    public void onClick(View v) {
        Intent order = new Intent(saved, Home.class);
        saved.startActivity(order);
        // Finishing after startActivity closes this screen once Home is launched.
        saved.finish();
    }
}
