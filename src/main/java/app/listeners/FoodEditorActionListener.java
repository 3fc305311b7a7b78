/*
 * Runs the food search when the search, done, go or next keyboard action fires in the text field
 * it is attached to. Returning true marks the action as handled; if the search throws, it returns
 * false so the default editor handling applies.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lordedor.jakintat.ServiceFood;

public class FoodEditorActionListener implements TextView.OnEditorActionListener
{
	public final ServiceFood food;

	public FoodEditorActionListener(ServiceFood food)
	{
		this.food = food;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_NEXT)
		{
			try
			{
				ServiceFood.openSearch(food);
			} catch (Exception e)
			{
				return false;
			}

			return true;
		}
		return false;
	}
}
