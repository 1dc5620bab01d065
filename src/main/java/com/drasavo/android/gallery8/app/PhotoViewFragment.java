package com.drasavo.android.gallery8.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.ellevan.model.CardModel;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.ImagePagerAdapter;
import com.drasavo.android.gallery8.ui.fragment.PhotoPagerFragment;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Full-screen photos of the cards or post in the activity's intent, starting at "position". A
 * panel slides up with the date, places and address of the photo shown.
 */
public class PhotoViewFragment extends Fragment {

	SlidingUpPanelLayout slidingPanel;
	private ViewPager pager;
	private TextView titleView, detailView;
	private List<CardModel> cards;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
		slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.photo_view_sliding);
		pager = (ViewPager) view.findViewById(R.id.photo_view_pager);
		titleView = (TextView) view.findViewById(R.id.photo_view_title);
		detailView = (TextView) view.findViewById(R.id.photo_view_detail);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDetails(position);
			}
		});
		PhotoPagerFragment.loadCards(getActivity().getIntent(), new PhotoPagerFragment.CardsCallback() {
			@Override
			public void onCards(CardModel post, List<CardModel> cards) {
				PhotoViewFragment.this.cards = cards;
				ImagePagerAdapter adapter = PhotoPagerFragment.newAdapter(getActivity(), cards, null);
				adapter.progressWheelEnabled = false;
				pager.setAdapter(adapter);
				int position = getActivity().getIntent().getIntExtra("position", 0);
				pager.setCurrentItem(position);
				showDetails(position);
			}
		});
		return view;
	}

	private void showDetails(int position) {
		if (position >= cards.size()) {
			return;
		}
		CardModel card = cards.get(position);
		titleView.setText(new SimpleDateFormat("yyyy/MM/dd").format(card.date) + "  " + card.getLocationsToString(", "));
		detailView.setText(card.address);
	}
}
