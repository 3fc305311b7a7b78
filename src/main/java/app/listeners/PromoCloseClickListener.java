/*
 * Click listener that dismisses the dialog it was given. The Home reference is stored in a field
 * but not used by the click.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.lordedor.jakintat.Home;

/**
 * Closes Home's promo pop-up.
 */
public class PromoCloseClickListener implements View.OnClickListener
{
    public final Home home;
    public final Dialog dialog;

    public PromoCloseClickListener(Home home, Dialog dialog){
        this.home = home;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
