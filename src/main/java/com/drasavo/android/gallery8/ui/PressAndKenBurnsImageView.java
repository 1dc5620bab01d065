/*
 * A KenBurnsView that tints itself with the highlighted_banner colour while pressed and removes
 * the tint when released.
 */
package com.drasavo.android.gallery8.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.drasavo.android.gallery8.R;

public class PressAndKenBurnsImageView extends KenBurnsView {
    private Context context;
    public PressAndKenBurnsImageView(final Context context) {
        this(context, null);
    }
    public PressAndKenBurnsImageView(final Context context,
            final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PressAndKenBurnsImageView(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Kept to resolve the highlight colour on each press.
        this.context = context;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            // SRC_ATOP paints the colour only over the image's own non-transparent pixels;
            // invalidate redraws the view with the new filter.
            setColorFilter(context.getResources().getColor(R.color.highlighted_banner), PorterDuff.Mode.SRC_ATOP);
            invalidate();
        }
        else {
            clearColorFilter();
            invalidate();
        }
    }
}
