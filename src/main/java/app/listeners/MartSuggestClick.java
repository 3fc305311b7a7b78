/*
 * Binds a click on ServiceMart's suggestion control to showSuggestDialog on the screen it holds,
 * keeping no other state.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceMart;

public class MartSuggestClick implements View.OnClickListener
{
    public final ServiceMart mart;

    public MartSuggestClick(ServiceMart mart){
        this.mart = mart;
    }

    /**
     * Shows the suggest dialog through ServiceMart; the clicked view is ignored.
     */
    @Override
    public void onClick(View v) {
        mart.showSuggestDialog();
    }
}
