/*
 * Click listener that hides the DriverSubscribe loading view by setting it GONE.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.DriverSubscribe;

public class DriverSubscribeHideClick implements View.OnClickListener
{
    public final DriverSubscribe subscribe;

    public DriverSubscribeHideClick(DriverSubscribe subscribe){
        this.subscribe = subscribe;
    }

    @Override
    public void onClick(View v) {
        // GONE also removes the view's space from the layout.
        subscribe.loadingDialog.setVisibility(View.GONE);
    }
}
