// Stand-in for FadingActionBar 3.x's FadingActionBarHelperBase (not served): the header, its overlay and the
// content are wrapped by the caller; this fades the action bar background and moves the header as content scrolls.
package com.manuelpeinado.fadingactionbar;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.manuelpeinado.fadingactionbar.view.OnScrollChangedCallback;

public abstract class FadingActionBarHelperBase implements OnScrollChangedCallback, AbsListView.OnScrollListener {
    /** header container */
    public FrameLayout a;
    /** action bar background, header, header overlay and content layout ids */
    public int b, c, e, g;
    /** header view, header overlay view, content view */
    public View d, f, h;
    public LayoutInflater i;
    /** spacer above the content, as tall as the header */
    public FrameLayout j;
    /** list background below the header */
    public View k;
    public View.OnClickListener l;
    public OnScrollChangedCallback m = this;
    public AbsListView.OnScrollListener n = this;
    protected Drawable o;
    private int headerHeight, scrollY;

    /** Empties the header container before the header is put in. */
    public void a(FrameLayout container) {
        container.removeAllViews();
    }

    /** Inflates the header layout into the container. */
    public void a(FrameLayout container, int layout) {
        if (d == null) {
            d = i.inflate(layout, container, false);
        }
        container.addView(d);
    }

    /** Sets the header height: the spacer above the content takes it. */
    public void a(int height) {
        headerHeight = height;
        if (j != null && j.getLayoutParams() != null && j.getLayoutParams().height != height) {
            j.getLayoutParams().height = height;
            j.requestLayout();
        }
        onScrolled(scrollY);
    }

    protected abstract int actionBarHeight();

    private void onScrolled(int scrollY) {
        this.scrollY = scrollY;
        int fadeHeight = Math.max(1, headerHeight - actionBarHeight());
        if (o != null) {
            o.setAlpha((int) (Math.min(1f, Math.max(0f, (float) scrollY / fadeHeight)) * 255));
        }
        if (a != null) {
            a.setTranslationY(-scrollY / 2f);
        }
        if (k != null) {
            k.setTranslationY(Math.max(0, headerHeight - scrollY));
        }
    }

    @Override
    public void onScrollChanged(int l, int t) {
        onScrolled(t);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        onScrolled(first == j && first != null ? -first.getTop() : headerHeight);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
