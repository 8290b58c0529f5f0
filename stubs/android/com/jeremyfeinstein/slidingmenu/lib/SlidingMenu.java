// Stand-in for the SlidingMenu library, which no registry serves: attached to an activity it takes
// the window's content into itself, keeps the inflated menu hidden behind it, and shows the menu
// (shifting the content aside) on toggle() or, while sliding is enabled, on a horizontal swipe.
// Shadow, fade and touch-mode settings are taken and not drawn.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout behind;
    private View above;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private boolean slidingEnabled = true;
    private boolean showing;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindWidthRes(int resId) {
        behind.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        behind.requestLayout();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** Moves the decor view's content (action bar included) into this view. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        above = decor.getChildAt(0);
        decor.removeView(above);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        behind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    public void toggle() {
        if (showing) {
            showing = false;
            behind.setVisibility(GONE);
            above.setTranslationX(0);
        } else {
            showing = true;
            if (openListener != null) {
                openListener.onOpen();
            }
            behind.setVisibility(VISIBLE);
            int width = behind.getLayoutParams().width;
            above.setTranslationX(width > 0 ? width : getWidth());
            if (openedListener != null) {
                openedListener.onOpened();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (slidingEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            return showing ? dx < -slop : dx > slop;
        }
        return false;
    }

    /** Reached only by a swipe taken in onInterceptTouchEvent: it toggles on release. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            toggle();
        }
        return true;
    }
}
