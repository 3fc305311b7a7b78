/*
 * Uncaught-exception handler bound to one activity. It turns the stack trace into text, starts
 * Main in a new task and then kills the current process.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.lordedor.jakintat.Main;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Restarts the app at Main with the crash text in the "Error" extra, which Main reports. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        Intent intent = new Intent(activity, Main.class);
        intent.putExtra("Error", trace.toString());
        // NEW_TASK together with CLEAR_TASK drops every activity of the old task, so Main becomes
        // the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        // Killing the process ends the crashed state, and the system starts Main in a fresh
        // process.
        Process.killProcess(Process.myPid());
    }
}
