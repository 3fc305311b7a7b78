package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ChooseMerchant;
import com.lordedor.jakintat.ServiceMart;

public class MartCategoryItemClick implements AdapterView.OnItemClickListener
{
    public final ServiceMart mart;

    public MartCategoryItemClick(ServiceMart mart){
        this.mart = mart;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes adapterItems. The category id must parse as an int; otherwise the
        // exception is ignored and ChooseMerchant is not started.
        try {

            ServiceMart.CategoryItem selected = mart.adapterItems[position];
            Intent choose = new Intent(mart, ChooseMerchant.class);
            choose.putExtra("tipe_layanan", 5);
            choose.putExtra("id_category", Integer.parseInt(selected.id));
            mart.startActivity(choose);

        }
        catch (Exception ex) {
        }
    }
}
