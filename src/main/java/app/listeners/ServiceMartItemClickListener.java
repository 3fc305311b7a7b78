package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ChooseMerchant;
import com.lordedor.jakintat.ServiceMart;

/**
 * Opens ChooseMerchant for the tapped category, passing service type 5 and the category id.
 */
public class ServiceMartItemClickListener implements AdapterView.OnItemClickListener {

	public final ServiceMart screen;

	public ServiceMartItemClickListener(ServiceMart screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		final Intent in = new Intent(screen, ChooseMerchant.class);
		final ServiceMart.CategoryItem category = screen
				.customItems[pos];
		in.putExtra("tipe_layanan", 5);
		// The category id is stored as text; a non-numeric id throws NumberFormatException here
		// and ChooseMerchant does not open.
		in.putExtra("id_category", Integer.parseInt(category.id));
		screen.startActivity(in);
	}

}
