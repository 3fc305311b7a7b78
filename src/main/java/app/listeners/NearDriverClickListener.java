package app.listeners;

import android.view.View;

import com.lordedor.jakintat.NearDriver;

public class NearDriverClickListener implements View.OnClickListener {

    public final NearDriver driver;

    public NearDriverClickListener(NearDriver ndA) {
        driver = ndA;
    }

    @Override
    public void onClick(View v) {
        NearDriver.callLoadDrivers(driver);
    }
}
