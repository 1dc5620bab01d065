/*
 * Shows three pages of album card fragments under a sliding tab strip, and animates the strip back
 * to its resting position whenever a page is selected, a drag starts or a swipe callback arrives.
 * onViewCreated links the inner adapter and the strip. The adapter builds each page with its own
 * zoom level and gives it the tab strip and this fragment as its swipe target. It also tracks the
 * primary page and posts hidden and shown calls to the main thread. When this fragment is shown
 * inside HomeActivity, it resets the action bar overlay and stores the current card count in a
 * setting.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.model.Setting;
import com.astuetz.PagerSlidingTabStrip;
import com.nineoldandroids.animation.ObjectAnimator;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaManager;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.app.ViewPagerLifecycle;

public class TabsFragment extends Fragment implements ViewPagerLifecycle, Swipeable {
    private ViewPager pager;
    private TabsPagerAdapter pagerAdapter;
    PagerSlidingTabStrip tabStrip;

    public TabsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tells the host activity that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.tabs_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.fragment_tabs);
        pager = (ViewPager) view.findViewById(R.id.fragment_pager);
        tabStrip.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD), Typeface.NORMAL);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // The strip sets itself up as the pager's page listener, so extra page callbacks have to
        // go through the strip's listener below and not straight to the pager.
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Animates from wherever the strip has been moved back to zero over 100 ms, so a
                // strip that a page slid out of view comes back when the page changes.
                ObjectAnimator.ofFloat(tabStrip, "translationY", new float[]{tabStrip.getTranslationY(), 0.0f}).setDuration(100).start();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the start of a user drag brings the strip back; the idle and settling
                // states leave it where it is.
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    ObjectAnimator.ofFloat(tabStrip, "translationY", new float[]{tabStrip.getTranslationY(), 0.0f}).setDuration(100).start();
                }
            }
        });
        tabStrip.setTextColor(Color.BLACK);
        // The alpha byte 0x88 makes the indicator about half transparent.
        tabStrip.setIndicatorColor(0x882DAB8A);
        tabStrip.setDividerColor(getActivity().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public final void onPageShown() {
        // The action bar and settings work only runs under HomeActivity; under any other host the
        // call does nothing.
        if (getActivity() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.contentShifted = false;
            activity.translucentActionBar = false;
            activity.refreshActionBarOverlay();
            activity.animateActionBarAlpha(255);
            // The cursor-backed list is closed as soon as its size has been read.
            CursorList<CardModel> list = MediaManager.getCardList();
            Setting.set("last_time_autogen_card", list.size());
            list.close();
        }
    }

    @Override
    public final void onPageHidden() {
    }

    @Override
    public final void onSwipeLeft() {
        // Moves forward only if there is a page after this one; with three pages, page 2 stays
        // where it is.
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
        // Runs even when the page did not change, so a swipe at either end still brings the strip
        // back.
        ObjectAnimator.ofFloat(tabStrip, "translationY", new float[]{tabStrip.getTranslationY(), 0.0f}).setDuration(100).start();
    }

    @Override
    public final void onSwipeRight() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
        ObjectAnimator.ofFloat(tabStrip, "translationY", new float[]{tabStrip.getTranslationY(), 0.0f}).setDuration(100).start();
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Posting to the main looper defers lifecycle callbacks until the current setPrimaryItem
         * and layout work has finished.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        ViewPagerLifecycle primaryFragment;

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments the manager already holds (for example, after the activity is recreated)
            // come back without getItem being called, so the tab strip and swipe target are set
            // again here; the cast relies on getItem only ever building AlbumPolaroidCardFragment.
            Object object = super.instantiateItem(container, position);
            ((AlbumPolaroidCardFragment) object).tabStrip = tabStrip;
            ((AlbumPolaroidCardFragment) object).swipeable = TabsFragment.this;
            return object;
        }

        @Override
        public Fragment getItem(int position) {
            AlbumPolaroidCardFragment.Builder builder;
            // Each tab differs only in its zoom level; the default branch repeats the first tab
            // and is not reached while getCount returns 3.
            switch (position) {
                case 0:
                    builder = AlbumPolaroidCardFragment.Builder.newInstance();
                    builder.tabStrip = tabStrip;
                    builder.zoomLevel = 20000;
                    builder.swipeable = TabsFragment.this;
                    return builder.build();
                case 1:
                    builder = AlbumPolaroidCardFragment.Builder.newInstance();
                    builder.tabStrip = tabStrip;
                    builder.zoomLevel = 140000;
                    builder.swipeable = TabsFragment.this;
                    return builder.build();
                case 2:
                    builder = AlbumPolaroidCardFragment.Builder.newInstance();
                    builder.tabStrip = tabStrip;
                    builder.zoomLevel = 600000;
                    builder.swipeable = TabsFragment.this;
                    return builder.build();
                default:
                    builder = AlbumPolaroidCardFragment.Builder.newInstance();
                    builder.tabStrip = tabStrip;
                    builder.zoomLevel = 20000;
                    builder.swipeable = TabsFragment.this;
                    return builder.build();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // These titles are read by the tab strip for positions 0 to 2, in the same
                    // order as the zoom levels in getItem.
                    return "Day";
                case 1:
                    return "Week";
                case 2:
                    return "Month";
                default:
                    return null;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, final int position, final Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this repeatedly for the same page, so notifications are sent only
            // when the primary page actually changes.
            if (object != primaryFragment) {
                // Notify the previous page, then the new one, after the current layout pass
                final ViewPagerLifecycle previousPage = primaryFragment;
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (previousPage != null) {
                            previousPage.onPageHidden();
                        }
                    }
                });
                // Cleared first so that a page that doesn't implement the lifecycle interface
                // leaves no stale primary reference.
                primaryFragment = null;
                if (object instanceof ViewPagerLifecycle) {
                    primaryFragment = (ViewPagerLifecycle) object;
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Reads the field when the runnable runs rather than capturing it, so
                            // it notifies whichever page is primary at that moment.
                            if (primaryFragment != null) {
                                primaryFragment.onPageShown();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone on notifyDataSetChanged, so the pager destroys and
            // re-instantiates all of them instead of keeping their positions.
            return POSITION_NONE;
        }
    }
}
