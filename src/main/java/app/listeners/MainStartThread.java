/*
 * Thread wrapper whose run calls Main.routeStart with the Main given at construction; it must be
 * launched with start() to run off the calling thread.
 */
package app.listeners;

import com.lordedor.jakintat.Main;

/**
 * Runs the start routing off the main thread, once language, permissions and location are settled.
 */
public class MainStartThread extends Thread {

    public final Main main;

    public MainStartThread(Main main) {
        this.main = main;
    }

    @Override
    public void run() {
        Main.routeStart(main);
    }
}
