// Stand-in for ActionBarSherlock's SherlockFragment (the served 4.4.0 cannot run beside support-v4 23): a
// support-v4 Fragment.
package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;

public class SherlockFragment extends Fragment {
}
