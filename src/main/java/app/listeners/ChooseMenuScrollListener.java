/*
 * Shows or hides the category layout as the menu scroll view moves past the merchant detail
 * section; compact layout skips this entirely.
 */
package app.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import com.lordedor.jakintat.ChooseMenu;

public class ChooseMenuScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    public final ChooseMenu menu;

    public ChooseMenuScrollListener(ChooseMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onScrollChanged() {
        try {
            if (!ChooseMenu.getCompactLayout(menu)) {
                int scrollY = ChooseMenu.getMenuScroll(menu).getScrollY();
                int detailHeight = ChooseMenu.getMerchantDetailLayout(menu).getHeight();

                // Show the scroll-to-top view once the merchant detail is scrolled out of sight
                if (scrollY > detailHeight && !ChooseMenu.getDetailVisible(menu)) {
                    // The detail-visible flag makes each change happen once per crossing. With a
                    // detail height of 300, scrollY 301 shows the layout, 299 hides it, and
                    // exactly 300 leaves the current state.
                    ChooseMenu.setDetailVisible(menu, true);
                    ChooseMenu.getCategoryLayout(menu).setVisibility(View.VISIBLE);
                } else if (scrollY < detailHeight && ChooseMenu.getDetailVisible(menu)) {
                    ChooseMenu.setDetailVisible(menu, false);
                    ChooseMenu.getCategoryLayout(menu).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }
}
