/*
 * Changes only the overlay's visibility; nothing that the overlay was covering is stopped or
 * reset.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseLocation;

/**
 * Lets the user hide the place picker's loading overlay by clicking it.
 */
public class ChooseLocationHideListener implements View.OnClickListener {

    public final ChooseLocation screen;

    public ChooseLocationHideListener(ChooseLocation screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.loadingLayout.setVisibility(View.GONE);
    }
}
