package com.drasavo.android.gallery8.ui.fragment;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ellevan.media.ImageLoader8;
import com.drasavo.android.gallery8.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with one marker per photo. locations and uris are parallel lists: entry i of each
 * describes the same photo. The photo of the selected marker is shown over the map.
 */
public class PhotoMapFragment extends Fragment {

	List<Location> locations;
	List<Uri> uris;
	/** The two values callers pass first: (2, 1) for a map screen, (0, 0) for an embedded map. */
	int option1, option2;
	/** True when the camera takes in every photo rather than the selected one. */
	boolean showAll;
	/** Who shows the map: 1 item page, 2 card list, 3 event tab, 4 card set panel. */
	int source;

	MapView mapView;
	GoogleMap googleMap;
	List<Marker> markers = new ArrayList<Marker>();
	int currentIndex;
	MarkerAdapter markerAdapter = new MarkerAdapter();
	private ImageView photoView;

	OnSelectionChangedListener selectionListener = new OnSelectionChangedListener() {
		@Override
		public void onSelectionChanged() {
			if (photoView != null && markerAdapter.selectedMarker != null) {
				ImageLoader8.getInstance(getActivity()).displayImage(markerAdapter.selectedMarker.getTitle(), photoView);
			}
		}
	};

	public PhotoMapFragment() {
		this(new ArrayList<Location>(), new ArrayList<Uri>(), 0, 0, false, 0);
	}

	public PhotoMapFragment(ArrayList<Location> locations, ArrayList<Uri> uris, int option1, int option2,
			boolean showAll, int source) {
		this.locations = locations;
		this.uris = uris;
		this.option1 = option1;
		this.option2 = option2;
		this.showAll = showAll;
		this.source = source;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_map, container, false);
		mapView = (MapView) view.findViewById(R.id.photo_map);
		photoView = (ImageView) view.findViewById(R.id.photo_map_photo);
		googleMap = mapView.getMap();
		showMarkers();
		return view;
	}

	/** Replaces the photos; the selection goes back to the first one when it is out of range. */
	final void updatePhotos(ArrayList<Location> locations, ArrayList<Uri> uris) {
		this.locations = locations;
		this.uris = uris;
		if (googleMap != null) {
			showMarkers();
		}
	}

	private void showMarkers() {
		googleMap.clear();
		markers.clear();
		double latitude = 0, longitude = 0;
		for (int i = 0; i < locations.size(); i++) {
			Location l = locations.get(i);
			latitude += l.getLatitude();
			longitude += l.getLongitude();
			markers.add(googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(l.getLatitude(), l.getLongitude()))
					.title(uris.get(i).toString())));
		}
		if (markers.isEmpty()) {
			markerAdapter.selectedMarker = null;
			return;
		}
		if (currentIndex >= markers.size()) {
			currentIndex = 0;
		}
		markerAdapter.selectedMarker = getSelectedMarker();
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(showAll
				? new LatLng(latitude / markers.size(), longitude / markers.size())
				: getSelectedMarker().getPosition()));
		selectionListener.onSelectionChanged();
	}

	final Marker getSelectedMarker() {
		return markers.get(currentIndex);
	}

	/** Holds the marker whose photo is shown. */
	static class MarkerAdapter {
		public Marker selectedMarker;
	}

	interface OnSelectionChangedListener {
		void onSelectionChanged();
	}
}
