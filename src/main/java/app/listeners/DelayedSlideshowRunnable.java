/*
 * One step of the mart slideshow. Calling mart.startSlideshow at the end schedules the next step,
 * so each run leads to the next one.
 */
package app.listeners;

import com.lordedor.jakintat.ServiceMart;

/**
 * Moves the mart promo slider one page on, wrapping to the first after the last, and posts the
 * next step.
 */
public class DelayedSlideshowRunnable implements Runnable {

    public final ServiceMart mart;

    public DelayedSlideshowRunnable(ServiceMart mart) {
        this.mart = mart;
    }

    @Override
    public void run() {
        // With an elementsCount of 3, the page goes 0, 1, 2 and then back to 0.
        if (mart.currentPage < ServiceMart.elementsCount - 1) {
            mart.currentPage = mart.currentPage + 1;
        } else {
            mart.currentPage = 0;
        }
        mart.pager.setCurrentItem(mart.currentPage);
        mart.startSlideshow();
    }
}
