/*
 * Item listener owned by Promotion's LoadPromosTask. It reaches the screen through task.promotion
 * and uses the row position as an index into the promos array.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.lordedor.jakintat.Promotion;

/**
 * A row of the promo list opens that promo's page.
 */
public class PromotionItemClickListener implements AdapterView.OnItemClickListener {

    public final Promotion.LoadPromosTask task;

    public PromotionItemClickListener(Promotion.LoadPromosTask task) {
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // promoId is set first so that showDetail sees the tapped promo's id.
        task.promotion.promoId = task.promotion.promos[position].promoId;
        task.promotion.showDetail();
    }
}
