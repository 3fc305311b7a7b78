// Stand-in for the SlidingMenu library (served by no registry): a menu panel from the left over
// the activity's content, opened, closed and toggled without the sliding animation, shadow or fade.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout content;
    private final FrameLayout menu;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu = new FrameLayout(context);
        menu.setClickable(true);
        menu.setVisibility(View.GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The menu always comes from the left. */
    public void setMode(int mode) {}

    /** No swipe opens the menu here: only toggle(). */
    public void setTouchModeAbove(int mode) {}

    /**
     * The library draws a shadow and fades the menu; here none is drawn, so these four setters do
     * nothing.
     */
    public void setShadowWidthRes(int resId) {}

    public void setShadowDrawable(int resId) {}

    public void setFadeEnabled(boolean enabled) {}

    public void setFadeDegree(float degree) {}

    /** The content stays visible this many pixels to the right of the open menu. */
    public void setBehindOffset(int offset) {
        ((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
        menu.requestLayout();
    }

    /** Puts the activity's content view inside this layout, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored: the menu is shown over the content, where the library's
        // SLIDING_CONTENT slides the content aside to show the menu behind it.
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View view = contentParent.getChildAt(0);
        contentParent.removeView(view);
        contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(view);
    }

    public void setMenu(int resId) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(resId, menu, true);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void showContent() {
        if (isMenuShowing()) {
            menu.setVisibility(View.GONE);
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        }
        else {
            menu.setVisibility(View.VISIBLE);
            if (openListener != null) {
                openListener.onOpen();
            }
        }
    }

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
