/*
 * Opens the menu screen for the merchant tapped in the merchant list. The tapped position indexes
 * the merchants array of the load task's ChooseMerchant, so the list rows must be in the same
 * order as that array. The merchant id, a source value of 3, and the screen's service type and
 * category id travel as extras.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.ChooseMenu;
import com.lordedor.jakintat.ChooseMerchant;

public class MerchantItemClickListener implements AdapterView.OnItemClickListener {
    public final ChooseMerchant.MerchantLoadTask merchantList;
    public MerchantItemClickListener(ChooseMerchant.MerchantLoadTask pMerchantList) { merchantList = pMerchantList; }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChooseMerchant.Merchant cMerchantItem = ChooseMerchant.getMerchants(merchantList.chooseMerchant)[position];
        Intent loOpenChooseMenu = new Intent(merchantList.chooseMerchant, ChooseMenu.class);
        // The id string is parsed to an int here, so a non-numeric id throws
        // NumberFormatException.
        loOpenChooseMenu.putExtra("id_merchant", Integer.parseInt(cMerchantItem.id));
        loOpenChooseMenu.putExtra("sumber_activity", 3);
        loOpenChooseMenu.putExtra("tipe_layanan", ChooseMerchant.getServiceType(merchantList.chooseMerchant));
        loOpenChooseMenu.putExtra("id_category", ChooseMerchant.getCategoryId(merchantList.chooseMerchant));
        merchantList.chooseMerchant.startActivity(loOpenChooseMenu);
        // The photo task is cancelled only after the menu screen has been started.
        ChooseMerchant.callCancelImageTask(merchantList.chooseMerchant);
    }
}
