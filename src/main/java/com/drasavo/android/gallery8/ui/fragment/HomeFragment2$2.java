package com.drasavo.android.gallery8.ui.fragment;

import android.support.v4.view.ViewPager;

import com.imbryk.viewPager.LoopViewPager;
import com.ellevan.model.BannerDatas;
import com.ellevan.model.BannerInfo;
import com.ellevan.network.OctoryClient;

class HomeFragment2$2 implements ViewPager.OnPageChangeListener {
    final HomeFragment2 fragment;
    final BannerDatas datas;
    final HomeFragment2.BannerPagerAdapter adapter;

    HomeFragment2$2(
            HomeFragment2 fragment,
            BannerDatas datas,
            HomeFragment2.BannerPagerAdapter adapter
    ) {
        this.fragment = fragment;
        this.datas = datas;
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int arg0) {
        OctoryClient.getInstance(fragment.activity);
        OctoryClient.logObject(
            new BannerInfo("show", adapter.banners.datas[LoopViewPager.toRealPosition(arg0, adapter.getCount())].uuid));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {}
}
