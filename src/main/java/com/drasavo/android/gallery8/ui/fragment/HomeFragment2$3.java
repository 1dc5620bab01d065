package com.drasavo.android.gallery8.ui.fragment;

import android.view.View;

import com.github.kevinsawicki.http.HttpRequest;
import com.imbryk.viewPager.LoopViewPager;
import com.jfeinstein.jazzyviewpager.ViewPagerPlayer;
import com.ellevan.model.BannerDatas;
import com.ellevan.model.BannerInfo;
import com.ellevan.network.AsyncHttpRequest;
import com.ellevan.network.OctoryClient;
import com.drasavo.android.gallery8.R;

class HomeFragment2$3 extends AsyncHttpRequest {
    final HomeFragment2 fragment;

    HomeFragment2$3(HomeFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object readResponse(HttpRequest request) {
        return request.body();
    }

    /**
     * A null or unparsed response leaves pics null, so the adapter falls back to the local banner.
     */
    @Override
    protected void onPostExecute(Object o) {
        BannerDatas pics = null;
        if (o != null) {
            pics = BannerDatas.readValue((String) o);
        }

        View rootView = fragment.getView();
        // The fragment's view may be gone by the time the request returns; then nothing is set up.
        if (rootView == null) {
            return;
        }
        LoopViewPager viewPager =
                (LoopViewPager) rootView.findViewById(R.id.banner_pager);
        if (viewPager != null) {
            viewPager.setCaching(true);
            fragment.bannerPlayer = new ViewPagerPlayer(fragment.activity, viewPager);
            HomeFragment2.BannerPagerAdapter adapter = fragment.new BannerPagerAdapter(pics);
            fragment.bannerPlayer.a(adapter);
            fragment.bannerPlayer.c = new HomeFragment2$2(fragment, pics, adapter);

            if (pics != null) {
                if (pics.datas.length > 0) {
                    OctoryClient.getInstance(fragment.activity);
                    // ViewPager does not call onPageSelected for the initial page, so the first
                    // banner's show is logged here.
                    OctoryClient.logObject(new BannerInfo("show", pics.datas[0].uuid));
                }
                // Only server banners get these player settings; the single fallback banner stays
                // put.
                fragment.bannerPlayer.a = true;
                fragment.bannerPlayer.a();
            }
        }

    }
}
