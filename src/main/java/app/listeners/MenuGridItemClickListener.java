/*
 * Maps a tap on Home's service grid to one of six service screens, starts that screen with Home's
 * current coordinates and firstStart flag, then finishes Home.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.Home;
import com.lordedor.jakintat.ServiceFood;
import com.lordedor.jakintat.ServiceMart;
import com.lordedor.jakintat.ServiceRent;
import com.lordedor.jakintat.ServiceRide;
import com.lordedor.jakintat.ServiceSend;
import com.lordedor.jakintat.ServiceTaxi;

/**
 * A cell of Home's service grid opens its service (grid order = service types 1 to 6) at the
 * current position. Home finishes; each service returns by starting it again.
 */
public class MenuGridItemClickListener implements AdapterView.OnItemClickListener
{
    public final Home home;

    public MenuGridItemClickListener(Home home){
        this.home = home;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Class<?> service;

        // position is the cell's index in the grid's adapter, so reordering the cells without
        // changing these cases opens the wrong service.
        switch(position)
        {
            case 0: service = ServiceRide.class; break;
            case 1: service = ServiceTaxi.class; break;
            case 2: service = ServiceSend.class; break;
            case 3: service = ServiceFood.class; break;
            case 4: service = ServiceMart.class; break;
            case 5: service = ServiceRent.class; break;
            // Any position past 5 returns early: nothing starts and Home stays open.
            default: return;
        }

        Intent intent = new Intent(home, service);
        // The coordinates go as the doubles Home holds, under "curlat" and "curlng"; before
        // GpsLocationListener has written a fix they hold whatever Home started with.
        intent.putExtra("curlat", home.latitude);
        intent.putExtra("curlng", home.longitude);
        // Food and shop refresh their categories from the server on Home's first start.
        intent.putExtra("first_start", home.firstStart);
        home.startActivity(intent);
        home.finish();
    }
}
