package com.ellevan.listener;

import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener extends com.sromku.simple.fb.listeners.OnProfileListener {
    @Override
    public final void a(final Profile response) {
        super.a(response);
        onProfileLoaded(com.ellevan.model.Profile.get(response));
    }
    public void onProfileLoaded(final com.ellevan.model.Profile profile){
    }
}
