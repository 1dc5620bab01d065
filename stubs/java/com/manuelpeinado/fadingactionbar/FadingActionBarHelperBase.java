// Stand-in for FadingActionBar 3.x's FadingActionBarHelperBase (not served): the header, its overlay and the
// content are wrapped by the caller; this fades the action bar background and moves the header as content scrolls.
package com.manuelpeinado.fadingactionbar;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.manuelpeinado.fadingactionbar.view.OnScrollChangedCallback;

public abstract class FadingActionBarHelperBase implements OnScrollChangedCallback, AbsListView.OnScrollListener {
    /**
     * Takes the header container's real height once it is laid out.
     */
    public static class HeaderHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final FadingActionBarHelperBase helper;

        public HeaderHeightListener(FadingActionBarHelperBase helper) {
            this.helper = helper;
        }

        @Override
        public void onGlobalLayout() {
            helper.updateHeaderHeight(helper.headerContainer.getHeight());
        }
    }

    public FrameLayout headerContainer;
    public int actionBarBackgroundResId, headerLayoutResId, headerOverlayLayoutResId, contentLayoutResId;
    public View headerView, headerOverlayView, contentView;
    public LayoutInflater inflater;
    /** spacer above the content, as tall as the header */
    public FrameLayout marginView;
    /** list background below the header */
    public View listViewBackgroundView;
    public View.OnClickListener marginClickListener;
    public OnScrollChangedCallback onScrollChangedCallback = this;
    public AbsListView.OnScrollListener onScrollListener = this;
    protected Drawable actionBarBackgroundDrawable;
    private int headerHeight, scrollY;

    /** Empties the header container before the header is put in. */
    public void emptyHeaderContainer(FrameLayout container) {
        container.removeAllViews();
    }

    /** Inflates the header layout into the container. */
    public void inflateHeader(FrameLayout container, int layout) {
        if (headerView == null) {
            headerView = inflater.inflate(layout, container, false);
        }
        container.addView(headerView);
    }

    /** Sets the header height: the spacer above the content takes it. */
    public void updateHeaderHeight(int height) {
        headerHeight = height;
        if (marginView != null && marginView.getLayoutParams() != null && marginView.getLayoutParams().height != height) {
            marginView.getLayoutParams().height = height;
            marginView.requestLayout();
        }
        onScrolled(scrollY);
    }

    protected abstract int actionBarHeight();

    private void onScrolled(int scrollY) {
        this.scrollY = scrollY;
        int fadeHeight = Math.max(1, headerHeight - actionBarHeight());
        if (actionBarBackgroundDrawable != null) {
            actionBarBackgroundDrawable.setAlpha((int) (Math.min(1f, Math.max(0f, (float) scrollY / fadeHeight)) * 255));
        }
        if (headerContainer != null) {
            headerContainer.setTranslationY(-scrollY / 2f);
        }
        if (listViewBackgroundView != null) {
            listViewBackgroundView.setTranslationY(Math.max(0, headerHeight - scrollY));
        }
    }

    @Override
    public void onScrollChanged(int l, int t) {
        onScrolled(t);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        onScrolled(first == marginView && first != null ? -first.getTop() : headerHeight);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
