// Stand-in for Google Maps' MapView (a map renderer is not rebuilt): a plain view that draws its map's markers
// as dots around the camera target, at a fixed scale, on a plain background.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    /** pixels per degree */
    private static final float SCALE = 2000f;
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xe5, 0xe3, 0xdf));
        float radius = 6 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.RED);
        for (Marker marker : map.markers) {
            float x = getWidth() / 2f + (float) (marker.getPosition().longitude - map.target.longitude) * SCALE;
            float y = getHeight() / 2f - (float) (marker.getPosition().latitude - map.target.latitude) * SCALE;
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
