// Stand-in for the SlidingLayer library, which no registry serves: a FrameLayout that is open
// while visible; openLayer shows it and closeLayer hides it (GONE), telling the listener. Its
// starting state is the visibility its layout gives it.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private OnInteractListener listener;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    /** The smooth flag is taken; the stand-in does not animate. */
    public void openLayer(boolean smooth) {
        if (!isOpened()) {
            if (listener != null) {
                listener.onOpen();
            }
            setVisibility(VISIBLE);
            if (listener != null) {
                listener.onOpened();
            }
        }
    }

    public void closeLayer(boolean smooth) {
        if (isOpened()) {
            if (listener != null) {
                listener.onClose();
            }
            setVisibility(GONE);
            if (listener != null) {
                listener.onClosed();
            }
        }
    }
}
