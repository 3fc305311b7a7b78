/*
 * Cancels the one dialog it was given. Cancelling also fires any cancel listener registered on
 * that dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.lordedor.jakintat.ChooseMenu;

/**
 * Closes the menu detail dialog; the screen argument is unused.
 */
public class ChooseMenuDialogBackListener implements View.OnClickListener {

    public final Dialog dialog;

    public ChooseMenuDialogBackListener(ChooseMenu menu, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
