/*
 * Passes every touch on the attached view to the History screen's gesture detector and returns
 * whether the detector consumed the event.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.lordedor.jakintat.History;

public class HistoryTouchListener implements View.OnTouchListener
{
	public final History screen;
	
	public HistoryTouchListener(History screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		return screen.gestureDetector.onTouchEvent(event);
	}

}
