package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.lordedor.jakintat.History;

public class HistorySpinnerListener implements View.OnClickListener 
{
	public final History history;
	public final Spinner spinner;
	public final Dialog dialog;
	
	public HistorySpinnerListener(final History history, final Spinner spinner,  final Dialog dialog)
	{
		this.history = history;
		this.spinner =	spinner;
		this.dialog =	dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		// Only letters, digits, space, period and comma are kept, so "Done!" becomes "Done".
		history.cancelNote = spinner.getSelectedItem().toString().replaceAll("'", "").replaceAll("[^A-Za-z0-9 .,]", "");
		
		// An empty reason leaves the dialog open; otherwise the dialog closes and the cancel is sent.
		if(history.cancelNote.equals("")){}
		else
		{
			dialog.cancel();
			history.new CancelTask().execute();
		}
	}
}
