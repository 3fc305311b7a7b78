/*
 * A GridView that, once expand() has been called, measures itself tall enough to show every item
 * rather than scrolling, and copies that height into its layout params. expand() only sets the
 * flag, so it takes effect on the next measure pass.
 */
package com.lordedor.jakintat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HelperGridView extends GridView
{
    public boolean expanded = false;

    public HelperGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

    public HelperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelperGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(expanded)
        {
            // Integer.MAX_VALUE >> 2 is far above any real height yet fits in a MeasureSpec's 30
            // size bits, so AT_MOST lets every row be measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void expand()
    {
        expanded = true;
    }
}
