// Stand-in for Simple Facebook's listeners.OnProfileListener. The profile arrives through
// onProfileResponse(SimpleFacebook, Profile), which hands it on to onProfile(Profile), which hands it on to
// onComplete.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener {
    public void onProfileResponse(SimpleFacebook facebook, Profile profile) {
        onProfile(profile);
    }

    public void onProfile(Profile profile) {
        onComplete(profile);
    }

    public void onComplete(Profile profile) {
    }
}
