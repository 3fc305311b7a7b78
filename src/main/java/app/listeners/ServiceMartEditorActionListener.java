/*
 * Runs the ServiceMart keyword search when the keyboard's done, search, go or next action fires.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lordedor.jakintat.ServiceMart;

public class ServiceMartEditorActionListener implements TextView.OnEditorActionListener 
{
	public final ServiceMart screen;
	
	public ServiceMartEditorActionListener(ServiceMart screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		switch (actionId)
		{
	    	case EditorInfo.IME_ACTION_DONE:
	      case EditorInfo.IME_ACTION_SEARCH:
	      case EditorInfo.IME_ACTION_GO:
	      case EditorInfo.IME_ACTION_NEXT:
	      {
	      	try
	      	{
	      		// Returning true consumes the action. If the search throws, the exception is
	      		// dropped and the false at the end lets the system handle the action as usual, as
	      		// it does for every other action id.
	      		ServiceMart.sendSearchKeyword(screen);
	      		return true;
	      	}
	      	catch(Exception e)
	      	{
	      	}
	      	break;
	      }
		}
		return false;
	}
}
