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
		// The cast truncates the star rating, so 3.5 stars becomes 3.
		DetailOrder.setRating2(screen,(int)DetailOrder.getRatingBar(screen).getRating());
		// Apostrophes go first, then every character except letters, digits, space, period and
		// comma: "Great!! 5*" becomes "Great 5".
		DetailOrder.setReviewInput(screen,DetailOrder.getReviewEditText(screen).getText().toString().replaceAll("'", "").replaceAll("[^A-Za-z0-9 .,]", ""));
		
		// Submits only when rating and text are set, either one differs from the stored review,
		// and the status is 7.
		if(DetailOrder.getRating(screen) == 0 || DetailOrder.getReviewInput(screen).equals("")){Toast.makeText(screen, screen.getResources().getString(R.string.OthersReviewEmpty), Toast.LENGTH_LONG).show();}
		else if(!(String.valueOf(DetailOrder.getRating(screen)).equals(String.valueOf(DetailOrder.getScore(screen)))) || !(DetailOrder.getReviewInput(screen).equals(DetailOrder.getReview(screen))))
		{
			if(DetailOrder.getStatus(screen) == 7){screen.new SubmitReviewTask().execute();}else{Toast.makeText(screen, screen.getResources().getString(R.string.DetailOrderReviewInvalid), Toast.LENGTH_LONG).show();}
		}
		else{Toast.makeText(screen, screen.getResources().getString(R.string.OthersReviewEmpty), Toast.LENGTH_LONG).show();}
	}

}
