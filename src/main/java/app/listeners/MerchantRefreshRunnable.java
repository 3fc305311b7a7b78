/*
 * Tells the merchant list's adapter that its data changed, so the list redraws its rows; any
 * exception from the call is dropped.
 */
package app.listeners;

import com.lordedor.jakintat.ChooseMerchant;

public class MerchantRefreshRunnable implements Runnable {
    public final ChooseMerchant merchant;
    public MerchantRefreshRunnable(ChooseMerchant pChooseMerchant) {
        merchant = pChooseMerchant;
    }
    @Override
    public void run() {
        try {
            ChooseMerchant.getAdapter(merchant).notifyDataSetChanged();
        } catch(Exception cE) {}
    }
}
