/*
 * List-dialog listener for Home that dismisses the dialog and then places the call chosen by the
 * tapped item's position.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lordedor.jakintat.Home;

public class HomeDialogClick implements DialogInterface.OnClickListener
{
    public final Home home;

    public HomeDialogClick(Home home){
        this.home = home;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        // Dismissed first, so the dialog is closed before the chosen call method runs.
        dialog.dismiss();

        // Position 0 calls the company, 1 an ambulance, 2 the police and 3 the fire department;
        // any other position only dismisses.
        switch(which)
        {
            case 0:
                home.callCompany();
                break;
            case 1:
                home.callAmbulance();
                break;
            case 2:
                home.callPolice();
                break;
            case 3:
                home.callFireDept();
                break;
        }
    }
}
