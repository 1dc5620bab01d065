/*
 * Callbacks for a pager page as it becomes shown or hidden.
 */
package com.drasavo.android.gallery8.app;

public interface ViewPagerLifecycle {

	void onPageShown();

	void onPageHidden();

}
