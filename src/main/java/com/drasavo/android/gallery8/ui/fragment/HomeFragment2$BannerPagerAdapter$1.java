package com.drasavo.android.gallery8.ui.fragment;

import android.view.View;

import com.ellevan.model.BannerInfo;
import com.ellevan.network.OctoryClient;

/*package*/ class HomeFragment2$BannerPagerAdapter$1 implements View.OnClickListener {
    final HomeFragment2.BannerPagerAdapter adapter;
    final int position;

    /*package*/ HomeFragment2$BannerPagerAdapter$1(HomeFragment2.BannerPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Logs the click only when the banner has a uuid. The local fallback banner has none unless it
     * became the surprise.
     */
    public void onClick(View view) {
        try {
            if (adapter.banners.datas[position].uuid != null) {
                OctoryClient.getInstance(adapter.fragment.activity);
                OctoryClient.logObject(
                    new BannerInfo("click", adapter.banners.datas[position].uuid));
            }
            adapter.fragment.startActivity(adapter.banners.datas[position].intent);
        } catch (Exception e) {
            // 确保不会因为广点击异常
        }
    }
}
