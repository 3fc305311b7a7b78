/*
 * Handles a choice in the food screen's suggestion list: the dialog is dismissed first, then the
 * ServiceFood method for the chosen index runs.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.ServiceFood;

/**
 * The "suggest a merchant" choice on the food screen: item 0 contacts us, item 1 opens the
 * merchant registration page.
 */
public class SuggestOptionClickListener implements DialogInterface.OnClickListener {

    public final ServiceFood food;

    public SuggestOptionClickListener(ServiceFood food) {
        this.food = food;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any index other than 0 or 1 only closes the dialog.
        if (which == 0) {
            food.openWhatsapp();
        } else if (which == 1) {
            food.openRegistration();
        }
    }
}
