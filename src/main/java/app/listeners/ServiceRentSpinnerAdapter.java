/*
 * ArrayAdapter whose reported count is the prompt index rather than the list size. Only positions
 * below that index reach the drop-down.
 */
package app.listeners;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lordedor.jakintat.ServiceRent;

import java.util.List;

/**
 * Variant list whose last entry is a prompt: the prompt can be shown as the selection, but the
 * drop-down lists only the entries before it.
 */
public class ServiceRentSpinnerAdapter extends ArrayAdapter<String>
{
    public final int promptIndex;

    public ServiceRentSpinnerAdapter(ServiceRent.VariantLoadTask task, Context context, int resource, List<String> objects, int promptIndex)
    {
        super(context, resource, objects);
        this.promptIndex = promptIndex;
    }

    @Override
    public int getCount()
    {
        // With the list A, B, C, prompt and promptIndex 3, this returns 3, so positions 0 to 2 are
        // listed and the prompt is left out.
        return promptIndex;
    }
}
