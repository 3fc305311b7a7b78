/*
 * First half of picking the rent date and time. The date is stored in ServiceRent's fields, and
 * the time picker opens next.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.lordedor.jakintat.ServiceRent;

/**
 * Keeps the picked rent date, then asks for the time.
 */
public class DatePickedListener implements DatePickerDialog.OnDateSetListener
{
    public final ServiceRent rent;

    public DatePickedListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        rent.pickedYear = year;
        // The month is zero-based as DatePicker gives it, so March is stored as 2.
        rent.pickedMonth = month;
        rent.pickedDay = dayOfMonth;
        rent.callTimePicker();
    }
}
