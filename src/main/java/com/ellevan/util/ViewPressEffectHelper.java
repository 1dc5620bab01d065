package com.ellevan.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed. The touch is passed on, so clicks still work.
 */
public final class ViewPressEffectHelper {
    private ViewPressEffectHelper() {
    }

    public static void attach(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }
}
