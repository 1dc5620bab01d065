/*
 * Shows one media event as a pager with two tabs, "PHOTO" and "MAP". The event id and name travel
 * in the fragment's arguments. onCreateView reads them back, inflates a themed layout and attaches
 * the adapter to the pager and the tab indicator. The adapter builds the photo tab from the event
 * id and the map tab from the locations and content URIs of the event's card models.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novoda.notils.cursor.CursorList;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaManager;
import com.drasavo.android.gallery8.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class EventTabFragment extends BaseFragment {
    /**
     * Its length sets the tab count, and its entries, upper-cased, give the tab labels.
     */
    private static final String[] TITLES = { "Photo", "Map" };

    private long eventId;
    private String title;

    /**
     * Used by the framework when it re-creates the fragment. The fields then stay unset until
     * onCreateView reads the arguments.
     */
    public EventTabFragment() {}

    public EventTabFragment(long eventId, String title) {
        this();
        this.eventId = eventId;
        this.title = title;
        // The framework re-creates this fragment through the no-arg constructor with these
        // arguments.
        Bundle args = new Bundle();
        args.putLong("EventId", eventId);
        args.putString("EventName", title);
        setArguments(args);
    }

    @Override
    public final String getTitle() {
        return title;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading the arguments here, rather than relying on the fields, gives the same id and
        // title after re-creation as after the two-argument constructor.
        eventId = getArguments().getLong("EventId");
        title = getArguments().getString("EventName");
        Context context = getActivity();
        // Wrapping the activity context in EventTabTheme and cloning the inflater applies that
        // theme to this layout only.
        Context themeWrapper = new ContextThemeWrapper(context, R.style.EventTabTheme);

        // create a LayoutInflater from that theme wrapper
        LayoutInflater lf = inflater.cloneInContext(themeWrapper);

        View v = lf.inflate(R.layout.event_tab, container, false);

        EventPhotoAdapter adapter = new EventPhotoAdapter(getChildFragmentManager());
        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        // Without a pager the view is returned with no adapter; the indicator is likewise wired
        // only when it is present.
        if (pager != null) {
            pager.setAdapter(adapter);

            TabPageIndicator titleIndicator = (TabPageIndicator)v.findViewById(R.id.indicator);
            if (titleIndicator != null) {
                titleIndicator.setViewPager(pager);
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    class EventPhotoAdapter extends FragmentStatePagerAdapter {

        public EventPhotoAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            // Any index other than 0 or 1 yields null; getCount keeps the index to these two.
            if (i == 0) {
                fragment = new ListEventItemFragment(eventId);
            } else if (i == 1) {

                MediaEvent event = MediaEvent.load(MediaEvent.class, eventId);

                CursorList<CardModel> cards = MediaManager.getEventCards(event);
                ArrayList<Location> locations = new ArrayList<Location>();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (CardModel card : cards) {
                    Location l = card.getLocation();
                    String path = card.getContentUri().toString();
                    // A skipped card is added to neither list, so locations and uris stay the same
                    // length and entry i of each comes from the same card.
                    if (l == null || path == null) {
                        continue;
                    }
                    locations.add(l);
                    uris.add(Uri.parse(path));
                }

                cards.close();


                fragment = new PhotoMapFragment(locations, uris, 2, 1, true, 3);
            }


            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 gives "MAP"; the modulo keeps any position within the array.
            return TITLES[position % TITLES.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }


    }


}
