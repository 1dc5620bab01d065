/*
 * Adapts the library's profile callback: onProfile is final, converts the library Profile with the
 * app model's Profile.get, and hands the result to onProfileLoaded, an empty hook for subclasses.
 */
package com.ellevan.listener;

import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener extends com.sromku.simple.fb.listeners.OnProfileListener {
    @Override
    public final void onProfile(final Profile response) {
        super.onProfile(response);
        onProfileLoaded(com.ellevan.model.Profile.get(response));
    }
    public void onProfileLoaded(final com.ellevan.model.Profile profile){
    }
}
