/*
 * Binds a click on ServiceMart's search control to ServiceMart.sendSearchKeyword, passing the
 * screen it was built with.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceMart;

public class MartSearchClick implements View.OnClickListener
{
    public final ServiceMart mart;

    public MartSearchClick(ServiceMart mart){
        this.mart = mart;
    }

    /**
     * Delegates to ServiceMart.sendSearchKeyword; the clicked view is ignored.
     */
    @Override
    public void onClick(View v) {
        ServiceMart.sendSearchKeyword(mart);
    }
}
