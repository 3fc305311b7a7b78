/*
 * Click listener that hides the ServiceMart loading overlay, rlLoading, by setting it GONE.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ServiceMart;

public class MartHideClick implements View.OnClickListener
{
    public final ServiceMart mart;

    public MartHideClick(ServiceMart mart){
        this.mart = mart;
    }

    @Override
    public void onClick(View v) {
        mart.rlLoading.setVisibility(View.GONE);
    }
}
