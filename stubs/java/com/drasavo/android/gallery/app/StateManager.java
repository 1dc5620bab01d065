// Stand-in for the gallery's GL state stack (part of its renderer framework): keeps the states it is given, each a
// Bundle of its data, and the searches it starts.
package com.drasavo.android.gallery.app;

import android.os.Bundle;

import java.util.ArrayList;

public class StateManager {
    private final ArrayList<Bundle> states = new ArrayList<Bundle>();

    public void startState(Bundle data) {
        states.add(data);
    }

    /** The index of the topmost state whose data holds value under key, or -1. */
    public int findStateIndex(String key, String value) {
        for (int i = states.size() - 1; i >= 0; i--) {
            if (value.equals(states.get(i).getString(key))) return i;
        }
        return -1;
    }

    /** Brings the state at index back to the top. */
    public void restoreState(int index) {
        states.add(states.remove(index));
    }

    public void startSearch(String keyword, boolean newSearch) {
        Bundle data = new Bundle();
        data.putString("keyword", keyword);
        data.putBoolean("new-search", newSearch);
        startState(data);
    }
}
