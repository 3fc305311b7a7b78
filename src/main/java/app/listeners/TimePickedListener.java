/*
 * Last step of ServiceRent's date-then-time picking. The date fields were set earlier, and this
 * callback adds hour and minute, formats all five into date, then opens the form.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.lordedor.jakintat.ServiceRent;

import java.util.Locale;

/**
 * Keeps the picked time, builds the rent date text from date and time, and opens the order form.
 */
public class TimePickedListener implements TimePickerDialog.OnTimeSetListener
{
    public final ServiceRent rent;

    public TimePickedListener(ServiceRent rent){
        this.rent = rent;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        rent.pickedHour = hourOfDay;
        rent.pickedMinute = minute;
        // The picker's month counts from 0, e.g. 17 May 2024 at 9:05 gives "2024-05-17 09:05".
        rent.date = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", rent.pickedYear, rent.pickedMonth + 1, rent.pickedDay, rent.pickedHour, rent.pickedMinute);
        // date is already rebuilt when showOrderForm runs; Locale.US keeps its digits and padding
        // the same whatever default locale the screens set.
        rent.showOrderForm();
    }
}
