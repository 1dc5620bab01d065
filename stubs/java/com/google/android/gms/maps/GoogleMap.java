// Stand-in for Google Maps' GoogleMap (a map renderer is not rebuilt): keeps the markers it is given and the
// camera position the code sets, and has its MapView draw them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final MapView view;
    final List<Marker> markers = new ArrayList<Marker>();
    LatLng target = new LatLng(0, 0);

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /** Moves the camera. */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        view.invalidate();
    }

    public LatLng getCameraTarget() {
        return target;
    }
}
