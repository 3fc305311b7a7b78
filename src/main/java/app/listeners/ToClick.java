/*
 * Destination button of ServiceRent: with a known position it starts ChooseLocation in mode 2,
 * passing userlatitude and userlongitude as curlat and curlng, and otherwise it shows a long
 * toast.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.ChooseLocation;
import com.lordedor.jakintat.R;
import com.lordedor.jakintat.ServiceRent;

import app.ui.UiUtils;

/**
 * Opens ChooseLocation for the rent destination; the result comes back with request code 2.
 */
public class ToClick implements View.OnClickListener
{
    public final ServiceRent rent;

    public ToClick(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onClick(View v) {
        // A coordinate of exactly 0 counts as no position yet, and the picker stays closed.
        if (rent.userlatitude != 0 && rent.userlongitude != 0) {
            Intent intent = new Intent(rent, ChooseLocation.class);
            intent.putExtra("mode", 2);
            intent.putExtra("curlat", rent.userlatitude);
            intent.putExtra("curlng", rent.userlongitude);
            // ServiceRent gets the chosen place back as an activity result with request code 2.
            rent.startActivityForResult(intent, 2);
        } else {
            // The activity is passed twice, once to show the toast and once to look up the string
            // resource.
            UiUtils.showToast(rent, R.string.ErrLocationUndetected, rent, Toast.LENGTH_LONG);
        }
    }
}
