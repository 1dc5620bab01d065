/*
 * Lets callers open a sliding panel and query its expanded or anchored state.
 */
package com.drasavo.android.gallery8.app;

public interface SlidingUpPanelControl {

	public void setPanelExpanded(boolean expanded);

	public boolean isPanelExpanded();

	public boolean isPanelAnchored();

}
