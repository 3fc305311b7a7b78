/*
 * Routes a click to NearDriver.callLoadDrivers for the NearDriver given at construction; which
 * view was clicked does not matter.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.NearDriver;

public class NearDriverClickListener implements View.OnClickListener {

    public final NearDriver driver;

    public NearDriverClickListener(NearDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onClick(View v) {
        NearDriver.callLoadDrivers(driver);
    }
}
