/*
 * Checks the driver rating and review text entered on DetailOrder and starts SendReviewTask when
 * they differ from the stored score and review.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.lordedor.jakintat.DetailOrder;
import com.lordedor.jakintat.R;

public class DetailOrderReviewSubmitListener implements View.OnClickListener 
{
	public final DetailOrder screen;
	
	public DetailOrderReviewSubmitListener(DetailOrder screen)
	{
		this.screen	=	screen;
	}
	
	@Override
	public void onClick(View v)
	{
		screen.rating = (int)screen.driverRating.getRating();
		// Removes apostrophes, then every character other than letters, digits, space, period and
		// comma; for example "Gr8 driver!!" becomes "Gr8 driver".
		screen.newReview = screen.reviewEdit.getText().toString().replaceAll("'", "").replaceAll("[^A-Za-z0-9 .,]", "");
		
		// A zero rating or text that is empty after filtering shows the empty-review toast.
		if(screen.rating == 0 || screen.newReview.equals("")){Toast.makeText(screen, screen.getResources().getString(R.string.OthersReviewEmpty), Toast.LENGTH_LONG).show();}
		else if(!(String.valueOf(screen.rating).equals(String.valueOf(screen.score))) || !(screen.newReview.equals(screen.review)))
		{
			// Sending needs status 7; any other status shows the invalid-review toast. A rating
			// and text equal to the stored ones fall through to the last branch and also show the
			// empty-review toast.
			if(screen.status == 7){screen.new SendReviewTask().execute();}else{Toast.makeText(screen, screen.getResources().getString(R.string.DetailOrderReviewInvalid), Toast.LENGTH_LONG).show();}
		}
		else{Toast.makeText(screen, screen.getResources().getString(R.string.OthersReviewEmpty), Toast.LENGTH_LONG).show();}
	}

}
