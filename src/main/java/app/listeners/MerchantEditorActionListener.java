/*
 * Starts the merchant search when the search, done, go or next keyboard action fires in the text
 * field it is attached to. Returning true marks the action as handled; if the search throws, it
 * returns false so the default editor handling still applies.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lordedor.jakintat.ChooseMerchant;

public class MerchantEditorActionListener implements TextView.OnEditorActionListener
{
	public final ChooseMerchant merchant;

	public MerchantEditorActionListener(ChooseMerchant merchant)
	{
		this.merchant = merchant;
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
				ChooseMerchant.callSearchMerchant(merchant);
			} catch (Exception e)
			{
				return false;
			}

			return true;
		}
		return false;
	}
}
