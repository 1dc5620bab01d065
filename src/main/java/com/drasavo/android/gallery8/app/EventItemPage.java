/*
 * Shows one event's tabs: the event id and name from the intent extras are passed to a new
 * EventTabFragment placed in the event tab frame.
 */
package com.drasavo.android.gallery8.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.fragment.EventTabFragment;

public class EventItemPage extends FragmentActivity {

	private long eventId;

	private String eventName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_item);

		Bundle bundle = getIntent().getExtras();
		// With no extras no fragment is added; a missing EventId key reads as 0.
		if (bundle != null) {
			this.eventId = bundle.getLong("EventId");
			this.eventName = bundle.getString("EventName");
			EventTabFragment eventTabFragment = new EventTabFragment(eventId, eventName);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_event_tab, eventTabFragment);
			fragmentTransaction.commit();

		}

	}

}
