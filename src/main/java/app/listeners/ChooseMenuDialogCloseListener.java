/*
 * Cancels the dialog passed in at construction when the attached view is clicked; cancel() also
 * runs any cancel listener the dialog has.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

public class ChooseMenuDialogCloseListener implements View.OnClickListener {

    public final Dialog dialog;

    public ChooseMenuDialogCloseListener(ChooseMenuOrderDetailListener listener, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
