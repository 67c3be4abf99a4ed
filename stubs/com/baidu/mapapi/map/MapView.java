// Stand-in for the Baidu Map SDK (not served, native code): a plain map view that keeps what it is given.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** Shows the centre and the markers as dots; a tap reports the point under it to the map's click listener. */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 240, 224));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls do nothing here, unlike the Baidu SDK, where the map view must get them
     * to pause, resume and release its rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Degrees per pixel at the map's zoom (256-pixel tiles, 360 degrees at zoom 0). */
    double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, map.getMapStatus().zoom));
    }

    LatLng pointAt(float x, float y) {
        LatLng c = map.getMapStatus().target;
        double d = degreesPerPixel();
        return new LatLng(c.latitude - (y - getHeight() / 2f) * d, c.longitude + (x - getWidth() / 2f) * d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.click(pointAt(event.getX(), event.getY()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng c = map.getMapStatus().target;
        double d = degreesPerPixel();
        paint.setColor(Color.rgb(229, 57, 53));
        for (OverlayOptions o : map.getOverlays()) {
            if (o instanceof MarkerOptions && ((MarkerOptions) o).isVisible() && ((MarkerOptions) o).getPosition() != null) {
                LatLng p = ((MarkerOptions) o).getPosition();
                float x = (float) (getWidth() / 2f + (p.longitude - c.longitude) / d);
                float y = (float) (getHeight() / 2f - (p.latitude - c.latitude) / d);
                canvas.drawCircle(x, y, 12, paint);
            }
        }
        paint.setColor(Color.rgb(30, 136, 229));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 6, paint);
    }
}
