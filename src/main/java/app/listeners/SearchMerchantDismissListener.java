/*
 * Click listener that holds only the dialog to close. It calls cancel rather than dismiss, so the
 * dialog's cancel listener, if one is set, also runs.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.lordedor.jakintat.SearchMerchant;

/**
 * Closes the menu detail dialog; the screen argument is unused.
 */
public class SearchMerchantDismissListener implements View.OnClickListener {

    public final Dialog dialog;

    public SearchMerchantDismissListener(SearchMerchant merchant, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
