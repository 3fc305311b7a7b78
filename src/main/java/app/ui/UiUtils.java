/*
 * Static helpers shared by the screens, each a short run of Android calls; the class keeps no
 * state and needs no instance.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

/** The screens' small UI helper: dialogs, toasts, header titles and HTML pages. */
public final class UiUtils {

    /** Shows a dialog on a window background of the given colour (0 = clear). */
    public static void showDialog(int color, Window window, Dialog dialog) {
        // The background is set before show, so the dialog appears with it from its first frame.
        window.setBackgroundDrawable(new ColorDrawable(color));
        dialog.show();
    }

    /** Shows a toast of a string resource. */
    public static void showToast(Context context, int message, Context resources, int length) {
        // The text is looked up through the second Context and the toast is shown on the first;
        // the listeners here pass the same activity for both.
        Toast.makeText(context, resources.getResources().getString(message), length).show();
    }

    /** Sets a header title from a string resource; selected lets a long title scroll. */
    public static void setHeaderTitle(TextView title, boolean selected, Context context, int text) {
        // A TextView marquee scrolls only while selected, so true is what lets a long title move.
        title.setSelected(selected);
        title.setText(context.getResources().getString(text));
    }

    /** Starts an HTML page. */
    public static StringBuilder htmlOpen(String head) {
        // The builder starts with head, and the caller appends the rest of the page.
        return new StringBuilder(head);
    }
}
