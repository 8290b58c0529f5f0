// Stand-in for Play services maps' map view, which no registry serves: a plain coloured view that
// places the GoogleMap's marker icons by the camera; a tap calls the map click listener and a
// drag moves the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        // A flat colour stands in for the map tiles the real view draws.
        setBackgroundColor(0xFFDCE6D2);
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View icon = getChildAt(i);
            MarkerOptions options = (MarkerOptions) icon.getTag();
            Point at = projection.toScreenLocation(options.getPosition());
            int w = icon.getMeasuredWidth();
            int h = icon.getMeasuredHeight();
            int x = at.x - Math.round(w * options.getAnchorU());
            int y = at.y - Math.round(h * options.getAnchorV());
            icon.layout(x, y, x + w, y + h);
        }
    }

    /**
     * A drag moves the camera once, on release, and nothing zooms; the real map follows the finger
     * and takes pinch zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int dx = Math.round(event.getX() - downX);
            int dy = Math.round(event.getY() - downY);
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
                map.click(new Point((int) event.getX(), (int) event.getY()));
            } else {
                map.pan(dx, dy);
            }
        }
        return true;
    }
}
