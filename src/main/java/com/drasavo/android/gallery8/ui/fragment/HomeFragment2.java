/*
 * Shows the app's home screen: a banner carousel on top and, in a sliding-up panel, three tabbed
 * child fragments. onCreateView sizes the panel and wires the tab pager. onActivityCreated hands a
 * BannerRequest to OctoryClient, and its onPostExecute parses the reply and builds a
 * BannerPagerAdapter for a ViewPagerPlayer. With no reply, the adapter makes one local banner
 * instead, sometimes a photo from past years. Panel slides and tab changes are passed on to
 * HomeActivity to drive the action bar. The shared activity field must be set before any adapter
 * is built, because the adapters and listeners read it.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.astuetz.PagerSlidingTabStrip;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.imbryk.viewPager.LoopViewPager;
import com.jfeinstein.jazzyviewpager.ViewPagerPlayer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.novoda.notils.cursor.CursorList;
import com.novoda.notils.cursor.SimpleCursorList;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.ellevan.media.ImageLoader8;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.BannerDatas;
import com.ellevan.model.BannerInfo;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaManager;
import com.ellevan.network.AsyncHttpRequest;
import com.ellevan.network.OctoryClient;
import com.ellevan.util.Log8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.EditMediaActivity;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.app.SlidingUpPanelControl;
import com.drasavo.android.gallery8.app.ViewPagerLifecycle;
import com.drasavo.android.gallery8.ui.PressedEffectImageView;

import java.util.Date;

public class HomeFragment2 extends BaseFragment implements SlidingUpPanelControl, ViewPagerLifecycle {
    /**
     * Assigned in onCreateView and again in onActivityCreated; the banner adapter, listeners and
     * logging calls all read it rather than calling getActivity().
     */
    Activity activity;
    /**
     * Static, so the past-photo banner is attempted at most once while this class stays loaded,
     * even across new fragment instances.
     */
    private static boolean surpriseShown = false;
    private SlidingUpPanelLayout slidingLayout;

    /**
     * Supplies banner pages from BannerDatas; each page is an inflated view added straight to the
     * container, so the view itself is the key object.
     */
    class BannerPagerAdapter extends PagerAdapter {
        /**
         * A null datas means the request failed or was empty; a single fallback banner is then
         * built so the carousel is never empty.
         */
        BannerPagerAdapter(BannerDatas datas) {
            if (datas != null) {
                banners = datas;
            } else {
                // 没有网络数据的情况
                banners = new BannerDatas();
                // One slot whose intent stays null unless a past photo is picked, so the plain
                // header banner is not clickable.
                banners.datas = new BannerDatas.BannerData[1];
                banners.datas[0] = new BannerDatas.BannerData();
                banners.datas[0].intent = null;
                String bannerUrl = "drawable://" + R.drawable.home_header;

                if(!surpriseShown) {
                    surpriseShown = true;
                    Date date = new Date();
                    // Moves the date back 1 to 3 years, since Math.random()*3 truncates to 0, 1 or
                    // 2; from the current year this gives a year 1, 2 or 3 years earlier.
                    date.setYear(date.getYear() - 1 - (int) (Math.random() * 3));
                    long centerDate = date.getTime();
                    // Queries media within one day (86,400,000 ms) on either side of that moment,
                    // a two-day window.
                    CursorList<CardModel> list = MediaManager.queryByDateRange(centerDate - 1*24*60*60*1000L, centerDate + 1*24*60*60*1000L);
                    ((SimpleCursorList<CardModel>)list).cacheRows = true;
                    // At least five items are needed so the neighbour scan below has at least
                    // three interior positions to compare.
                    if (list != null && list.size() >= 5) {
                        long min = Long.MAX_VALUE;
                        int index = 0;
                        // Interior items only. The middle terms cancel, so d equals |t(i+1) -
                        // t(i-1)|, the time spanned by an item's two neighbours. The smallest span
                        // marks the densest burst of shots; for times 0, 10, 12, 13, 40 the spans
                        // are 12, 3, 28, so index 2 is picked.
                        for (int i = 1; i < list.size() - 1; i++) {
                            long d = Math.abs(list.get(i + 1).date.getTime() - list.get(i).date.getTime()
                                    + list.get(i).date.getTime() - list.get(i - 1).date.getTime());
                            if (d < min) {
                                min = d;
                                index = i;
                            }
                        }
                        CardModel pick = list.get(index);
                        if (pick.getMimeType().equals("image/*")) {
                            bannerUrl = pick.getContentUri().toString();
                            // A uuid makes clicks on this banner logged by BannerClickListener.
                            banners.datas[0].uuid = "surprise";
                            // The click opens EditMediaActivity on the chosen item through its
                            // "media_id" extra.
                            Intent intent = new Intent(activity, EditMediaActivity.class);
                            intent.putExtra("media_id", pick.getId());
                            banners.datas[0].intent = intent;
                            OctoryClient.getInstance(activity);
                            OctoryClient.logObject(new BannerInfo("show", "surprise"));
                        }
                    }
                    list.close();
                }

                // Either the drawable header URI or the chosen photo's content URI, both given to
                // ImageLoader8 as the image URL.
                banners.datas[0].url = bannerUrl;
            }
            // Needs the outer activity field already set; building this adapter before
            // onCreateView would fail here.
            inflater = activity.getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners.datas.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = inflater.inflate(R.layout.home_banner_item, container, false);
            assert v != null;
            PressedEffectImageView slide = (PressedEffectImageView) v.findViewById(R.id.banner_image);
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.banner_loading);

            ImageView finger = (ImageView) v.findViewById(R.id.finger);
            // Only clickable banners get the hint finger: fade in over 700 ms, pulse for 500 ms
            // from 700 ms, then fade out over 1000 ms from 1800 ms, ending at 2800 ms.
            if (banners.datas[position].intent != null) {
                slide.setClickable(true);
                slide.setOnClickListener(new BannerClickListener(this, position));
                YoYo.with(Techniques.FadeInRight).duration(700).playOn(finger);
                YoYo.with(Techniques.Pulse).duration(500).delay(700).playOn(finger);
                YoYo.with(Techniques.FadeOut).duration(1000).delay(1800).playOn(finger);
            } else {
                finger.setVisibility(View.GONE);
            }
            // The listener shows the progress bar while loading and hides it on success or
            // failure.
            ImageLoader8.getInstance().displayImage(banners.datas[position].url, slide,
                    new BannerLoadingListener(this, progressBar));
            // Index 0 puts the new page at the bottom of the container's child order.
            container.addView(v, 0);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * No state is kept; pages are rebuilt from banners whenever the adapter is recreated.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        // Outer fragment, reached by the banner click listener
        final HomeFragment2 fragment = HomeFragment2.this;
        /**
         * Either the parsed server data or the single fallback built in the constructor; read by
         * position in getCount, instantiateItem and the listeners.
         */
        BannerDatas banners;
        private LayoutInflater inflater;

        /*package*/ static class BannerClickListener implements View.OnClickListener {
            final HomeFragment2.BannerPagerAdapter adapter;
            final int position;

            /*package*/ BannerClickListener(HomeFragment2.BannerPagerAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            public void onClick(View view) {
                try {
                    // Only banners with a uuid, meaning server banners or the picked photo, are
                    // logged as clicks.
                    if (adapter.banners.datas[position].uuid != null) {
                        OctoryClient.getInstance(adapter.fragment.activity);
                        OctoryClient.logObject(
                            new BannerInfo("click", adapter.banners.datas[position].uuid));
                    }
                    // A null intent, as on the plain header banner, would throw here; the catch
                    // below absorbs it.
                    adapter.fragment.startActivity(adapter.banners.datas[position].intent);
                } catch (Exception e) {
                    // 确保不会因为广点击异常
                }
            }
        }

        /**
         * Ties one page's progress bar to its image load.
         */
        static class BannerLoadingListener extends SimpleImageLoadingListener {
            final HomeFragment2.BannerPagerAdapter adapter;
            final ProgressBar progressBar;

            BannerLoadingListener(
                    HomeFragment2.BannerPagerAdapter adapter,
                    ProgressBar progressBar
            ) {
                this.adapter = adapter;
                this.progressBar = progressBar;
            }

            @Override
            public final void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onLoadingFailed(String imageUri, View view, FailReason reason) {
                String message = null;
                // Maps the loader's failure type to a log message; the progress bar is hidden
                // whatever the reason.
                switch (reason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;

                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;

                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;

                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;

                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }
                Log8.error(message);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }


    ViewPagerPlayer bannerPlayer;


    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        /**
         * Indexed by tab position and kept parallel to selectedIcons and titles, so all three
         * arrays must stay the same length.
         */
        private final int[] unselectedIcons = {
                R.drawable.ic_line_recent,
                R.drawable.ic_line_nearby,
                R.drawable.ic_line_event
        };
        private final int[] selectedIcons = {
                R.drawable.ic_line_recent_green,
                R.drawable.ic_line_nearby_green,
                R.drawable.ic_line_event_green
        };
        private final String[] titles = { "Recent", "Nearby", "Events" };
        /**
         * Bound to the main looper, so page show/hide calls run on the UI thread after the current
         * layout pass.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getPageIconResId(int position) {
            return unselectedIcons[position];
        }

        @Override
        public final int getPageSelectedIconResId(int position) {
            return selectedIcons[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * The page last reported as shown; null before the first call or when the primary fragment
         * does not implement ViewPagerLifecycle.
         */
        private ViewPagerLifecycle currentPage;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls setPrimaryItem often; the identity check limits callbacks to real
            // changes of the primary page.
            if (object != currentPage) {
                final ViewPagerLifecycle previousPage = currentPage;
                // The hide is posted before the show on the same handler, so the old page always
                // hears onPageHidden before the new page hears onPageShown.
                handler.post(new HidePageRunnable(this, previousPage));
                currentPage = null;
                if (object instanceof ViewPagerLifecycle) {
                    currentPage = (ViewPagerLifecycle) object;
                    final ViewPagerLifecycle lifecycle = currentPage;
                    handler.post(new ShowPageRunnable(this, lifecycle));
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Positions match titles: 0 Recent, 1 Nearby, 2 Events. getCount is 3, so the default
            // case is not reached through the pager.
            switch (position) {
                case 0:
                    return new RecentPolaroidCardFragment();
                case 1:
                    return new NearbyPolaroidCardFragment();
                case 2:
                    return new EventDrawerFragment();
                default:
                    return null;
            }
        }

        /*package*/ static class HidePageRunnable implements Runnable {
            final HomeFragment2.MyPagerAdapter adapter;
            final ViewPagerLifecycle lifecycle;

            /**
             * Holds the page to notify; a null page, as on the first selection, is ignored in run.
             */
            HidePageRunnable(
                        HomeFragment2.MyPagerAdapter adapter,
                        ViewPagerLifecycle lifecycle) {
                this.adapter = adapter;
                this.lifecycle = lifecycle;
            }

            public void run() {
                if (lifecycle != null) lifecycle.onPageHidden();
            }
        }

        /*package*/ static class ShowPageRunnable implements Runnable {
            final HomeFragment2.MyPagerAdapter adapter;
            final ViewPagerLifecycle lifecycle;

            ShowPageRunnable(HomeFragment2.MyPagerAdapter adapter, ViewPagerLifecycle lifecycle) {
                this.adapter = adapter;
                this.lifecycle = lifecycle;
            }

            public void run() {
                if (lifecycle != null) lifecycle.onPageShown();
            }
        }
    }

    @Override
    public final String getTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home2, container, false);
        activity = getActivity();
        EasyTracker.getInstance(activity);
        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(new ActionBarPanelListener(this));
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // The collapsed panel covers all but a top strip 11/16 of the screen width tall. On a
        // 1080x1920 screen, 1080*11/16 truncates to 742, so the panel height is 1920 - 742 = 1178.
        slidingLayout.setPanelHeight(height - size.x * 11 / 16);
        PagerSlidingTabStrip tabs;
        ViewPager pager;
        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.sub_tabs);
        pager = (ViewPager) rootView.findViewById(R.id.sub_home_pager);
        // Child fragment manager, so the tab fragments are nested in this fragment and share its
        // lifecycle.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // Setting the pager after the adapter lets the tab strip read the count, titles and icons
        // from MyPagerAdapter.
        tabs.setViewPager(pager);
        tabs.setDividerVisible(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PlaceNameProvider.getInstance(activity);
        // Refreshed here because onActivityCreated can run on a fragment whose view was recreated;
        // BannerRequest later reads this field.
        activity = getActivity();
        OctoryClient.initialize(activity);
        // The request's onPostExecute builds the banner carousel from the response, or the
        // fallback banner when it is null.
        OctoryClient.sendClientInfo(new BannerRequest(this));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onPageShown() {
        if (activity instanceof HomeActivity) {
            final HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.contentShifted = false;
            homeActivity.refreshActionBarOverlay();
            if (isPanelAnchored()) {
                homeActivity.translucentActionBar = false;
                homeActivity.animateActionBarAlpha(255);
            } else {
                homeActivity.translucentActionBar = true;
                homeActivity.animateActionBarAlpha(0);
            }
        }
    }

    @Override
    public final void onPageHidden() {}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // nextAnim 0 means no animation resource was requested, so nothing is loaded.
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (anim != null) {
                // getView is non-null here because an animation only runs for a fragment that has
                // a view.
                final View view = getView();
                view.post(new EnableLayerRunnable(this, view));
                anim.setAnimationListener(new AnimationEndListener(this, view));
            }
        }
        return anim;
    }

    @Override
    public final void setPanelExpanded(final boolean enable) {
        if (slidingLayout != null) {
            slidingLayout.setSlidingEnabled(enable);
        }
    }

    @Override
    public final boolean isPanelAnchored() {
        // Reports the layout's expanded state, and false before the view exists.
        return (slidingLayout != null) ? slidingLayout.isPanelExpanded() : false;
    }

    @Override
    public final boolean isPanelExpanded() {
        // Reports whether sliding is enabled, and true before the view exists, so callers see the
        // default enabled state.
        return slidingLayout != null ? slidingLayout.isSlidingEnabled() : true;
    }

    /**
     * Forwards panel motion to HomeActivity; it casts fragment.activity without a check, so it
     * assumes the host is a HomeActivity.
     */
    static class ActionBarPanelListener implements SlidingUpPanelLayout.PanelSlideListener {
        @Override
        public final void onPanelSlide(final View panel, final float slideOffset) {
            final HomeActivity homeActivity = (HomeActivity) fragment.activity;
            // The slide fraction 0..1 becomes an alpha 0..255; for example 0.5 gives
            // Math.round(127.5) = 128.
            int offset = Math.round(255 * slideOffset);
            // Sent as message 1 with the alpha in arg1, so HomeActivity's uiHandler applies it on
            // its own looper in arrival order.
            homeActivity.uiHandler.sendMessage(Message.obtain(
                    homeActivity.uiHandler, 1, offset, 0, null));
        }

        @Override
        public final void onPanelExpanded(View panel) {
            ((HomeActivity) fragment.activity).translucentActionBar = false;
        }

        @Override
        public final void onPanelCollapsed(View panel) {
            ((HomeActivity) fragment.activity).translucentActionBar = true;
        }

        @Override
        public final void onPanelAnchored(View panel) {

        }

        @Override
        public final void onPanelHidden(View panel) {

        }
        /*package*/ final HomeFragment2 fragment;

        /*package*/ ActionBarPanelListener(HomeFragment2 fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Logs a "show" event for each banner page the carousel selects.
     */
    static class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        final HomeFragment2 fragment;
        final BannerDatas datas;
        final HomeFragment2.BannerPagerAdapter adapter;

        BannerPageChangeListener(
                HomeFragment2 fragment,
                BannerDatas datas,
                HomeFragment2.BannerPagerAdapter adapter
        ) {
            this.fragment = fragment;
            this.datas = datas;
            this.adapter = adapter;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            OctoryClient.getInstance(fragment.activity);
            OctoryClient.logObject(
                new BannerInfo("show", adapter.banners.datas[LoopViewPager.toRealPosition(position, adapter.getCount())].uuid));
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    /**
     * Network callback that turns the banner reply into the carousel.
     */
    static class BannerRequest extends AsyncHttpRequest {
        final HomeFragment2 fragment;

        BannerRequest(HomeFragment2 fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        protected final Object readResponse(HttpRequest request) {
            // The raw response body string; onPostExecute parses it.
            return request.body();
        }

        @Override
        protected void onPostExecute(Object o) {
            BannerDatas pics = null;
            if (o != null) {
                // A null result leaves pics null, which makes the adapter fall back to its local
                // banner.
                pics = BannerDatas.readValue((String) o);
            }

            View rootView = fragment.getView();
            // The fragment may have lost its view before the reply arrives; nothing is built then.
            if (rootView == null) {
                return;
            }
            LoopViewPager viewPager =
                    (LoopViewPager) rootView.findViewById(R.id.banner_pager);
            if (viewPager != null) {
                // Caching on the looping pager keeps its pages around between passes.
                viewPager.setCaching(true);
                fragment.bannerPlayer = new ViewPagerPlayer(fragment.activity, viewPager);
                // Inner-class creation through the fragment instance, since BannerPagerAdapter
                // reads the fragment's activity field.
                HomeFragment2.BannerPagerAdapter adapter = fragment.new BannerPagerAdapter(pics);
                fragment.bannerPlayer.setAdapter(adapter);
                fragment.bannerPlayer.onPageChangeListener = new BannerPageChangeListener(fragment, pics, adapter);

                // Only server banners get the first "show" event and autoplay; the single fallback
                // banner stays still.
                if (pics != null) {
                    if (pics.datas.length > 0) {
                        OctoryClient.getInstance(fragment.activity);
                        OctoryClient.logObject(new BannerInfo("show", pics.datas[0].uuid));
                    }
                    // keepPlaying is set before play so playback continues past the first cycle.
                    fragment.bannerPlayer.keepPlaying = true;
                    fragment.bannerPlayer.play();
                }
            }

        }
    }
}
