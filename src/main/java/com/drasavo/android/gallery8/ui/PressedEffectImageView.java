/*
 * An ImageView that tints its image with a highlight color for as long as the view is pressed,
 * removes the tint on release, and redraws on each change of pressed state.
 */
package com.drasavo.android.gallery8.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drasavo.android.gallery8.R;

public class PressedEffectImageView extends ImageView {

  /**
   * Kept from whichever constructor ran, so setPressed can look up the highlight color resource.
   */
  private Context context;

  public PressedEffectImageView(Context context) {
    super(context);
    this.context = context;
  }

  public PressedEffectImageView(Context context, AttributeSet attrs) {
    // Delegates with a default style of 0.
    this(context, attrs, 0);
  }

  public PressedEffectImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // Tint the image while pressed
    if (pressed) {
      // SRC_ATOP paints the color only over the image's non-transparent pixels, so the tint keeps
      // the image's shape.
      setColorFilter(context.getResources().getColor(R.color.highlighted_banner), PorterDuff.Mode.SRC_ATOP);
      invalidate();
    } else {
      clearColorFilter();
      invalidate();
    }
  }
}
