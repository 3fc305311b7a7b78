/*
 * On click, sets the view from NearDriver.getLoading for the held NearDriver to GONE, which
 * removes it from the layout rather than just hiding it.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.NearDriver;

public class NearDriverHideListener implements View.OnClickListener {

    public final NearDriver driver;

    public NearDriverHideListener(NearDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onClick(View v) {
        NearDriver.getLoading(driver).setVisibility(View.GONE);
    }
}
