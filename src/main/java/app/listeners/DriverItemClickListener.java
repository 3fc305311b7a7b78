/*
 * List click handler for ChooseDriver. The item comes from the AdapterView, so it is whatever the
 * adapter holds at that position, and it must be a ChooseDriver.Driver.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ChooseDriver;

/**
 * Returns the clicked driver to the caller: RESULT_OK with id_driver_rec and nama_driver_rec.
 */
public class DriverItemClickListener implements AdapterView.OnItemClickListener {

    public final ChooseDriver driver;

    public DriverItemClickListener(ChooseDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChooseDriver.Driver item = (ChooseDriver.Driver) parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("id_driver_rec", item.idDriver);
        data.putExtra("nama_driver_rec", item.name);
        // The result is set before finish, so the caller's onActivityResult receives it.
        driver.setResult(Activity.RESULT_OK, data);
        driver.finish();
    }
}
