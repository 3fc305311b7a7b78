/*
 * Click handler attached to ChooseDriver's loading layout.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDriver;

/**
 * Lets the user hide the driver list's loading overlay by clicking it.
 */
public class LoadingClickListener implements View.OnClickListener {

    public final ChooseDriver driver;

    public LoadingClickListener(ChooseDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onClick(View v) {
        // GONE takes the overlay out of the layout, so the list beneath can be touched again.
        driver.loadingLayout.setVisibility(View.GONE);
    }
}
