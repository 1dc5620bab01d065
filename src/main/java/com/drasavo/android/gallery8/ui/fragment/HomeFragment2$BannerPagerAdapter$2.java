package com.drasavo.android.gallery8.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ellevan.util.Log8;

class HomeFragment2$BannerPagerAdapter$2 extends SimpleImageLoadingListener {
    final HomeFragment2.BannerPagerAdapter adapter;
    final ProgressBar progressBar;

    HomeFragment2$BannerPagerAdapter$2(
            HomeFragment2.BannerPagerAdapter adapter,
            ProgressBar progressBar
    ) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    /**
     * Shows the spinner; both failure and completion hide it again.
     */
    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason reason) {
        // Stays null for any reason not listed, and that null is what gets logged.
        String message = null;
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
