/*
 * EditText that runs an optional callback when the back key is released, before the input method
 * handles that key.
 */
package com.ellevan.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public final class EditTextIme extends EditText {
    private Runnable keyPreIme;

    public EditTextIme(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Only ACTION_UP triggers the callback, so one press runs it once rather than on both key
        // down and key up.
        if (this.keyPreIme != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            this.keyPreIme.run();
        }
        // Delegating after the callback leaves the key unconsumed, so the normal back handling
        // still runs.
        return super.onKeyPreIme(keyCode, event);
    }

    public final void setKeyPreIme(final Runnable listener) {
        this.keyPreIme = listener;
    }
}
