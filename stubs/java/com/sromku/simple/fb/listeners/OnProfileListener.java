// Stand-in for Simple Facebook's listeners.OnProfileListener. The profile arrives through
// a(SimpleFacebook, Profile), which hands it on to a(Profile) (onComplete), which hands it on to onComplete.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener {
    public void a(SimpleFacebook facebook, Profile profile) {
        a(profile);
    }

    public void a(Profile profile) {
        onComplete(profile);
    }

    public void onComplete(Profile profile) {
    }
}
