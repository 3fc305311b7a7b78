package app.listeners;

import com.lordedor.jakintat.Home;

public class HomeSlideshowTask implements Runnable
{
    public final Home home;

    public HomeSlideshowTask(Home home){
        this.home = home;
    }

    /**
     * Advances and wraps: with promoCount 3, pages go 0, 1, 2, 0. It then schedules the next
     * slide.
     */
    public void run() {

        Home.setCurrentPage(home, Home.getCurrentPage(home) < (Home.promoCount - 1) ? Home.getCurrentPage(home) + 1 : 0);
        Home.getPager(home).setCurrentItem(Home.getCurrentPage(home));

        Home.scheduleSlide(home);
    }
}
