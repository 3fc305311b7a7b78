/*
 * Runnable that advances the Home promo pager by one page, wrapping back to the first, and then
 * schedules its own next run.
 */
package app.listeners;

import com.lordedor.jakintat.Home;

public class HomeSlideshowTask implements Runnable
{
    public final Home home;

    public HomeSlideshowTask(Home home){
        this.home = home;
    }

    public void run() {

        // With promoCount 3 the pages go 0, 1, 2, 0.
        home.currentPage = home.currentPage < (Home.promoCount - 1) ? home.currentPage + 1 : 0;
        home.pager.setCurrentItem(home.currentPage);

        // Rescheduling on every run keeps the slideshow going.
        home.scheduleSlide();
    }
}
