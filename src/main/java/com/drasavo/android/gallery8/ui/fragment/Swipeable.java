/*
 * A left and right swipe callback pair, with a no-op base class whose methods are final.
 */
package com.drasavo.android.gallery8.ui.fragment;

public interface Swipeable {

	public static class SimpleSwipeable implements Swipeable {


		@Override
		public final void onSwipeLeft() {

		}

		@Override
		public final void onSwipeRight() {

		}
	}

	void onSwipeLeft();

	void onSwipeRight();
}
