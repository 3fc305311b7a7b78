/*
 * Tests the rent service. toOrderForm signs in, opens ServiceRent, and walks from the category
 * list to a menu, then through the date and time pickers into the order form. The tests then fill
 * in or leave out the variant, booking option and destination, and check the sent order,
 * OrderSaved, and how back and refresh step through the screen's category, menu and form states.
 * header reads the title, which shows the picked date and time on the form and the category name
 * on the menu list.
 */
package com.lordedor.jakintat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.listeners.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rent (ServiceRent, service 6) and its confirmation (OrderSaved). */
public class ServiceRentTest extends AppTest {

    /** Signs in, opens Rent as Home's grid does, picks the first category, its first menu, a date and a time. */
    private ServiceRent toOrderForm() {
        signIn();
        shadowOf(app).clearNextStartedActivities();
        ServiceRent rent = open(ServiceRent.class, new Intent(app, ServiceRent.class).putExtra("curlat", LATITUDE).putExtra("curlng", LONGITUDE));
        ((ListView) rent.findViewById(R.id.LICategoryRent)).performItemClick(null, 0, 0);
        // idle() lets the chosen category's menus load before their list is clicked.
        idle();
        ((ListView) rent.findViewById(R.id.LIMenuRent)).performItemClick(null, 0, 0);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 4 is May and the header reads 2030-05-17.
        date.updateDate(2030, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9 and 5 show as 09:05 in the header.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return rent;
    }

    private static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.TVJudul)).getText().toString();
    }

    @Test
    public void rentIsOrderedAndOrderSavedReturnsHome() {
        ServiceRent rent = toOrderForm();
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDatabase();
        // The server's rent categories are cached under key "2006".
        assertTrue(db.getValue("2006").contains("Sewa mobil dengan sopir"));
        db.close();
        assertEquals("2030-05-17 09:05", header(rent));
        assertEquals("Toyota Avanza", ((TextView) rent.findViewById(R.id.TVNamaMenu)).getText().toString());
        assertTrue(rent.categoryItems[1].image != null && rent.menuItems[1].image != null);
        // The variant spinner holds a prompt entry and one variant, and the prompt is selected
        // first.
        assertEquals(2, rent.SPVariant.getAdapter().getCount());
        assertEquals(rent.getString(R.string.ServiceRentChooseVariant), rent.SPVariant.getSelectedItem());

        // Position 1 is the real variant; the next test leaves the prompt at position 0 to make
        // the form incomplete.
        rent.SPVariant.setSelection(1);
        idle();
        rent.ETOpsiBooking.performClick();
        // Option 1 of the booking dialog is "24 Jam".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("24 Jam", rent.ETOpsiBooking.getText().toString());
        rent.findViewById(R.id.ETTo).performClick();
        Intent picker = shadowOf(rent).getNextStartedActivity();
        assertEquals(ChooseLocation.class.getName(), picker.getComponent().getClassName());
        // The ChooseLocation result is answered by hand with the destination's address and
        // coordinates.
        shadowOf(rent).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("address", "Pantai Kuta").putExtra("latitude", -8.7184).putExtra("longitude", 115.1686));
        // Next shows only once the destination is set.
        assertEquals(View.VISIBLE, rent.BTNext.getVisibility());
        rent.BTNext.performClick();
        idle();

        assertEquals("1001", server.latestOrder());
        // The detail's last segment joins colon-separated values, among them the picked date with
        // the time written without its colon, and the booking option.
        assertTrue(rent.detail.endsWith("|701:7012:2030-05-17 0905 24 Jam:1:700000"));
        OrderSaved saved = follow(rent, OrderSaved.class);
        saved.findViewById(R.id.BTDone).performClick();
        assertEquals(Home.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incompleteFormRefusedBackStepsThroughStatesAndRefresh() {
        ServiceRent rent = toOrderForm();
        // Selecting the prompt entry leaves no variant chosen.
        rent.SPVariant.setSelection(0);
        idle();
        rent.BTNext.performClick();
        assertEquals(rent.getString(R.string.ServiceRentFormEmpty), ShadowToast.getTextOfLatestToast());
        // The refused form sent no order.
        assertEquals(null, server.latestOrder());

        // Back from the form returns to the menu list, whose header is the category name.
        rent.findViewById(R.id.BTBack).performClick();
        assertEquals(View.VISIBLE, rent.RLMenu.getVisibility());
        assertEquals("Mobil", header(rent));
        // Refresh reloads the categories and shows the category list.
        rent.findViewById(R.id.BTRefresh).performClick();
        idle();
        assertEquals(View.VISIBLE, rent.RLCategory.getVisibility());
        assertEquals(2, rent.LICategory.getAdapter().getCount());
        // Back at the category list leaves for Home.
        rent.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(rent).getNextStartedActivity().getComponent().getClassName());
    }
}
