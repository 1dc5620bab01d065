/*
 * Runs a bottom sliding drawer for recording a media event. The record button starts a MediaEvent,
 * the stop button ends it and links the cards captured between its start and stop, the camera
 * button opens the still-image camera, and the title opens a rename dialog. The idle flag tracks
 * whether recording is off, and each button handler flips it and swaps which buttons and detail
 * views are visible. The panel slide callbacks keep drawerOpen up to date, add or remove the
 * recording tab child fragment, and collapse or restore an enclosing SlidingUpPanelControl. A
 * first-run guide steps through record, camera and stop, using pendingAction to continue once the
 * drawer has expanded.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.model.Setting;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.novoda.notils.cursor.CursorList;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.ellevan.app.NotificationEvent;
import com.ellevan.model.CardModel;
import com.ellevan.model.EventInfo;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaEventToCard;
import com.ellevan.model.MediaManager;
import com.ellevan.network.OctoryClient;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.SlidingUpPanelControl;
import com.drasavo.android.gallery8.app.ViewPagerLifecycle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventDrawerFragment extends BaseFragment implements ViewPagerLifecycle {
	/**
	 * Set true in onPanelExpanded and false in onPanelCollapsed; onStart and RecordClickListener
	 * read it to decide whether the recording tab should be shown right away.
	 */
	boolean drawerOpen = false;
	private MediaEvent currentEvent;
	Dialog guideDialog;
	/**
	 * Last non-null activity seen by requireHostActivity, kept so that callbacks arriving after
	 * detachment still get a host.
	 */
	private FragmentActivity activity = null;
	/**
	 * Set only by RecordClickListener while the guide is active; onPanelExpanded runs it once and
	 * then clears it.
	 */
	Runnable pendingAction = null;
	/**
	 * Child fragment shown in fragment_event_recording while recording with the drawer open; null
	 * at all other times.
	 */
	BaseFragment tabFragment;
	ViewGroup stopDetailView;
	/**
	 * True while the intro guide dialog is on screen; StopClickListener reads it to suppress the
	 * empty-event alert.
	 */
	boolean guideShowing = false;
	private BaseFragment albumFragment;
	TextView titleView;
	private ImageView recordButton;
	EasyTracker tracker;
	SlidingUpPanelLayout slidingPanel;
	String eventName;
	ImageView cameraButton;
	private ImageView stopButton;
	/**
	 * Expanded state of the ancestor panel, captured in onPanelExpanded and written back in
	 * onPanelCollapsed.
	 */
	boolean savedPanelState;
	/**
	 * True when no event is recording. It starts from MediaManager's current event and is then
	 * flipped by the record and stop handlers.
	 */
	boolean idle;
	Context context;
	ShowcaseView showcaseView;
	private ViewGroup recordDetailView;
	/**
	 * True while the ShowcaseView tour is running; the record, camera and stop handlers then
	 * advance the tour rather than act alone.
	 */
	boolean guideActive = false;

	@Override
	public final String getTitle() {
		return getString(R.string.event);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_event_drawer, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MediaEvent evt = MediaManager.getCurrentEvent();
		// Idle when there is no current event, or when the current event already has a stop time
		// set.
		idle = evt == null || evt.stop != null;
		requireHostActivity().getActionBar();
		slidingPanel = (SlidingUpPanelLayout) requireHostActivity().findViewById(R.id.drawerLayout);
		slidingPanel.setFocusableInTouchMode(true);
		slidingPanel.requestFocus();
		slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public final void onPanelSlide(View panel, float offset) {
				// The parallax offset is applied as a vertical translation to the parent's sub
				// tabs, so they move with the panel. For example, with a 168 px action bar, an
				// offset of -100 shifts the tabs up 100 px, and an offset of -200 hides them.
				float logicalTop = slidingPanel.getCurrentParalaxOffset();
				Fragment parent = getParentFragment();
				if (parent != null) {
					int height = 0;
					TypedValue tv = new TypedValue();
					// If the attribute does not resolve, height stays 0, so the tabs stay visible
					// only while the offset is positive.
					if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
						height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
					}
					ViewGroup subtabs = (ViewGroup) parent.getView().findViewById(R.id.sub_tabs);
					// hide the parent's sub tabs once the panel has moved past the action bar height
					if (logicalTop <= -height) {
						subtabs.setVisibility(ViewGroup.GONE);
					} else {
						subtabs.setVisibility(ViewGroup.VISIBLE);
						// View.setTranslationY exists only from Honeycomb on; on older releases
						// the NineOldAndroids AnimatorProxy emulates it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) subtabs.setTranslationY(logicalTop);
						else AnimatorProxy.wrap(subtabs).setTranslationY(logicalTop);
					}
				}
			}

			@Override
			public final void onPanelHidden(View panel) {
			}

			@Override
			public final void onPanelCollapsed(View panel) {
				OctoryClient.getInstance(context);
				OctoryClient.logObject(new EventInfo(this, "ui_action", "drawer_closed", "event_item_closed"));
				tracker.send(MapBuilder.createEvent("ui_action", "drawer_closed", "event_item_closed", null).build());
				drawerOpen = false;
				// The tab fragment is dropped on every collapse. The delayed runnable in
				// onPanelExpanded creates a fresh one on the next expansion if recording is still
				// on.
				BaseFragment f = tabFragment;
				if (f != null) {
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					ft.remove(f);
					ft.commit();
				}
				tabFragment = null;
				if (guideActive) {
					showcaseView.hide();
					guideActive = false;
				}

				// Walks up the fragment ancestors and stops at the first one that implements
				// SlidingUpPanelControl.
				Fragment p = getParentFragment();
				SlidingUpPanelControl sp = null;
				while (p != null) {
					if (p instanceof SlidingUpPanelControl) {
						sp = (SlidingUpPanelControl) p;
						break;
					}
					p = p.getParentFragment();
				}
				// restore the parent panel state saved when the drawer was opened
				if (sp != null && sp.isPanelAnchored()) {
					sp.setPanelExpanded(savedPanelState);
				}
			}

			@Override
			public final void onPanelAnchored(View panel) {
			}

			@Override
			public final void onPanelExpanded(View panel) {
				drawerOpen = true;
				OctoryClient.getInstance(context);
				OctoryClient.logObject(new EventInfo(this, "ui_action", "drawer_opened", "event_item_opened"));
				tracker.send(MapBuilder.createEvent("ui_action", "drawer_opened", "event_item_opened", null).build());
				// The queued guide step runs only after the drawer is fully open, so the showcase
				// can target the camera button inside it.
				if (pendingAction != null) {
					pendingAction.run();
					pendingAction = null;
				}
				// The check on idle happens when the runnable fires 500 ms later, not now, so a
				// stop tapped within that delay skips creating the tab.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!idle) {
							MediaEvent evt = MediaManager.getCurrentEvent();
							// Links the cards taken since the event started before the tab that
							// lists them is shown.
							saveEventCards(evt);
							showRecordingTab(evt);
						}
					}
				}, 500);

				Fragment p = getParentFragment();
				SlidingUpPanelControl sp = null;
				while (p != null) {
					if (p instanceof SlidingUpPanelControl) {
						sp = (SlidingUpPanelControl) p;
						break;
					}
					p = p.getParentFragment();
				}
				// remember the parent panel state and collapse it while the drawer is open
				if (sp != null && sp.isPanelAnchored()) {
					savedPanelState = sp.isPanelExpanded();
					sp.setPanelExpanded(false);
				}
			}
		});
		// The slide listener registered above reads context and tracker, so its callbacks must
		// not run before these two assignments.
		context = requireHostActivity();
		tracker = EasyTracker.getInstance(context);
		// These views are looked up in the host activity's layout, not in this fragment's inflated
		// view.
		recordDetailView = (ViewGroup) requireHostActivity().findViewById(R.id.detail_record);
		stopDetailView = (ViewGroup) requireHostActivity().findViewById(R.id.detail_stop);

		cameraButton = (ImageView) requireHostActivity().findViewById(R.id.event_camera_button);
		cameraButton.setOnClickListener(new CameraClickListener());
		recordButton = (ImageView) requireHostActivity().findViewById(R.id.event_record_button);
		recordButton.setOnClickListener(new RecordClickListener());
		stopButton = (ImageView) requireHostActivity().findViewById(R.id.event_stop_button);
		stopButton.setOnClickListener(new StopClickListener());
		titleView = (TextView) requireHostActivity().findViewById(R.id.event_bottom_bar_title);
		titleView.setOnClickListener(new TitleClickListener());

		// Idle shows only the record button and record details. Recording shows the camera and
		// stop buttons, the stop details, and the event name as the title.
		if (idle) {
			cameraButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			recordDetailView.setVisibility(View.VISIBLE);
			stopDetailView.setVisibility(View.GONE);
		} else {
			cameraButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			stopDetailView.setVisibility(View.VISIBLE);
			recordDetailView.setVisibility(View.GONE);
			this.currentEvent = MediaManager.getCurrentEvent();
			eventName = currentEvent.name;
			titleView.setText(eventName);
		}
		// A new album fragment is created and placed each time the activity is created, whether or
		// not recording is on.
		albumFragment = new EventPolaroidCardFragment();
		replaceChildFragment(albumFragment, R.id.fragment_event_albums);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recreates the tab when the fragment restarts with the drawer still open during a
		// recording, since no expansion callback will fire then.
		if (drawerOpen && !idle) {
			MediaEvent evt = MediaManager.getCurrentEvent();
			saveEventCards(evt);
			showRecordingTab(evt);
		}
	}

	/**
	 * evt must be non-null; the tab is built from its id and name and replaces whatever is in the
	 * recording container.
	 */
	final void showRecordingTab(MediaEvent evt) {
		tabFragment = new EventTabFragment(evt.getId(), evt.name);
		replaceChildFragment(tabFragment, R.id.fragment_event_recording);
	}

	/**
	 * A null fragment is ignored; otherwise replace swaps out any fragment already in resId.
	 */
	private void replaceChildFragment(BaseFragment f, int resId) {
		if (f != null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(resId, f);
			ft.commit();
		}
	}

	/**
	 * Links every card from evt.start up to now to the event, and saves the event only if at least
	 * one card was found. The cursor is closed in both cases.
	 */
	public static void saveEventCards(MediaEvent evt) {
		CursorList<CardModel> models = MediaManager.getCardsBetween(evt.start, new Date());
		if (models.size() > 0) {
			for (CardModel card : models) {
				MediaEventToCard link = new MediaEventToCard(evt, card);
				link.save();
			}
			evt.save();
		}
		models.close();
	}

	/**
	 * currentlyIdle must be the state before the toggle. When idle, it creates an event named
	 * recordingName, starting now with no stop time, and calls next() on it. Otherwise it stamps
	 * the stop time and state 0 on the current event.
	 */
	public static void toggleRecording(boolean currentlyIdle, String recordingName) {
		Date now = new Date();
		if (currentlyIdle) {
			MediaEvent evt = new MediaEvent(recordingName, now, null);
			evt.next();
		} else {
			MediaEvent evt = MediaManager.getCurrentEvent();
			// unlock sits in finally so the event's lock is released even if setting the fields
			// throws.
			try {
				evt.lock();
				evt.stop = now;
				evt.state = 0;
			} finally {
				evt.unlock();
			}
			finishRecording(evt);
		}
	}

	/**
	 * Only when cards fall between start and stop does it move the state from 1 to 2. In between,
	 * it links those cards, deletes the links in getLinksToRemove, forks the card of each link in
	 * getLinksToFork before deleting that link, and stores the event's cards. With no cards, the
	 * state stays at the 0 set by toggleRecording.
	 */
	private static void finishRecording(MediaEvent evt) {
		CursorList<CardModel> cards = MediaManager.getCardsBetween(evt.start, evt.stop);
		if (cards.size() > 0) {
			evt.setStateLocked(1);
			for (CardModel card : cards) {
				MediaEventToCard link = new MediaEventToCard(evt, card);
				link.save();
			}
			CursorList<MediaEventToCard> links = MediaManager.getLinksToRemove(evt);
			for (MediaEventToCard link : links) {
				link.delete();
			}
			links.close();
			links = MediaManager.getLinksToFork(evt);
			for (MediaEventToCard link : links) {
				link.card.fork(evt);
				link.delete();
			}
			links.close();
			evt.setCardLocked(MediaManager.getEventCards(evt));
			evt.setStateLocked(2);
		}
		cards.close();
	}

	/**
	 * Returns getActivity() while attached, and otherwise the last activity seen. It returns null
	 * if the fragment was never attached.
	 */
	public final FragmentActivity requireHostActivity() {
		FragmentActivity act = getActivity();
		if (act != null) activity = act;
		return activity;
	}

	/**
	 * Forwards the page event to the album fragment, then shows the first-run guide if the
	 * hasEventGuideProvisioned setting reads false.
	 */
	@Override
	public final void onPageShown() {
		if (albumFragment instanceof ViewPagerLifecycle) {
			((ViewPagerLifecycle) albumFragment).onPageShown();
		}
		boolean provisioned = Setting.getBoolean("hasEventGuideProvisioned", false);

		if (!provisioned) {
			guideShowing = true;
			// Stops any running recording first so the guide starts from the idle layout.
			// guideShowing is already true, so no empty-event alert appears.
			if (!idle) (new StopClickListener()).onClick(null);
			guideDialog = new Dialog(requireHostActivity(), android.R.style.Theme_Translucent_NoTitleBar);
			guideDialog.setContentView(R.layout.showcase_event);
			guideDialog.show();
			guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Checking for ACTION_UP makes the back press act once, not on both the
					// key-down and key-up events.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						guideDialog.dismiss();
						guideShowing = false;
						return true;
					}
					return false;
				}
			});
			guideDialog.findViewById(R.id.guide_skip).setOnClickListener(new GuideSkipClickListener());
			guideDialog.findViewById(R.id.guide_start).setOnClickListener(new GuideStartClickListener());
		}
	}

	@Override
	public final void onPageHidden() {
		if (albumFragment instanceof ViewPagerLifecycle) {
			((ViewPagerLifecycle) albumFragment).onPageHidden();
		}
	}

	/**
	 * Opens the sliding_layout panel and starts a ShowcaseView tour on the record button. The
	 * tour's button sits bottom-left with a 12 dp margin, and pressing it acts as a record tap.
	 */
	class GuideStartClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			guideDialog.dismiss();
			guideShowing = false;

			SlidingUpPanelLayout slidingPane = (SlidingUpPanelLayout) requireHostActivity().findViewById(R.id.sliding_layout);
			slidingPane.expandPanel();

			ShowcaseView.Builder builder = new ShowcaseView.Builder(requireHostActivity()).setTarget(new ViewTarget(recordButton)).setContentTitle(R.string.spotlight_event_start_item_title).setContentText(R.string.spotlight_event_start_item_content);
			builder.setStyle(R.style.EventShowcase);
			showcaseView = builder.build();
			guideActive = true;

			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Converts 12 dp to pixels; at density 2.0 this gives 24 px.
			int margin = Float.valueOf(12 * getResources().getDisplayMetrics().density).intValue();
			lps.setMargins(margin, margin, margin, margin);

			showcaseView.setButtonPosition(lps);
			showcaseView.setButtonText(getResources().getString(R.string.next));
			showcaseView.overrideButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					(new RecordClickListener()).onClick(null);
				}
			});
			showcaseView.setFocusableInTouchMode(true);
			showcaseView.requestFocus();
			showcaseView.setOnKeyListener(new GuideShowcaseBackListener());
		}
	}

	private class GuideSkipClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			guideDialog.dismiss();
			guideShowing = false;
		}
	}

	/**
	 * Back on the showcase ends the tour without touching the hasEventGuideProvisioned setting.
	 */
	private class GuideShowcaseBackListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				showcaseView.hide();
				guideActive = false;
				return true;
			}
			return false;
		}
	}

	/**
	 * Queues the next guide step if the tour is running, expands the drawer, and starts a
	 * recording only when idle. The recording is named after today's date in year/month/day form.
	 */
	class RecordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (guideActive) {
				// continue the guide with the camera button once the drawer has opened
				pendingAction = new Runnable() {
					@Override
					public void run() {
						showcaseView.setShowcase(new ViewTarget(cameraButton), true);
						showcaseView.setContentTitle(requireHostActivity().getString(R.string.spotlight_event_camera_item_title));
						showcaseView.setContentText(requireHostActivity().getString(R.string.spotlight_event_camera_item_content));
						showcaseView.overrideButtonClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								(new CameraClickListener()).onClick(null);
							}
						});
					}
				};
			}
			if (!slidingPanel.isPanelExpanded()) {
				slidingPanel.expandPanel();
			}

			if (idle) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				eventName = sdf.format(new Date());
				// idle is still true here, so toggleRecording creates the new event; the flag is
				// flipped only afterwards.
				toggleRecording(idle, eventName);
				NotificationEvent.setEventNotificationVisible(context, true);
				MediaEvent evt = MediaManager.getCurrentEvent();
				// When the drawer is already open no expansion callback follows, so the tab is
				// shown here. Otherwise the delayed runnable in onPanelExpanded shows it.
				if (drawerOpen) {
					showRecordingTab(evt);
				}
				idle = !idle;
				cameraButton.setVisibility(View.VISIBLE);
				recordButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.VISIBLE);
				stopDetailView.setVisibility(View.VISIBLE);
				recordDetailView.setVisibility(View.GONE);
				titleView.setText(evt.name);
				currentEvent = evt;

				OctoryClient.getInstance(requireHostActivity());
				OctoryClient.logFragmentEvent(requireHostActivity(), EventDrawerFragment.this, "action", "onStartRecording");
				tracker.send(MapBuilder.createEvent("ui_action", "button_press", "event_record_click", null).build());
			}
		}
	}

	/**
	 * Collapses the drawer. If recording, it ends the event, hides the notification, restores the
	 * idle layout and removes the tab. It then either warns about and remotely deletes an event
	 * with no cards, or reloads the album list. It also ends any running tour.
	 */
	class StopClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (slidingPanel.isPanelExpanded()) {
				slidingPanel.collapsePanel();
			}
			if (!idle) {
				toggleRecording(idle, null);
				NotificationEvent.setEventNotificationVisible(context, false);
				idle = !idle;
				cameraButton.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);
				recordDetailView.setVisibility(View.VISIBLE);
				stopDetailView.setVisibility(View.GONE);

				BaseFragment f = tabFragment;
				if (f != null) {
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					ft.remove(f);
					ft.commit();
				}
				tabFragment = null;

				// Fetched after toggleRecording has set the stop time; it is final so the delayed
				// runnable below can capture it.
				final MediaEvent evt = MediaManager.getCurrentEvent();
				CursorList<CardModel> cursor = MediaManager.getEventCards(evt);
				OctoryClient.getInstance(requireHostActivity());
				OctoryClient.logFragmentEvent(requireHostActivity(), EventDrawerFragment.this, "action", "onStopRecording", "size", cursor.size());
				tracker.send(MapBuilder.createEvent("ui_action", "button_press", "event_stop_record_click", (long) cursor.size()).build());
				if (cursor.isEmpty()) {
					// The empty-event alert is suppressed while the intro dialog or the tour is
					// up, since the guide drives this path itself.
					if (!guideShowing && !guideActive) {
						new AlertDialog.Builder(requireHostActivity()).setMessage(R.string.event_new_null).setPositiveButton(android.R.string.ok, null).create().show();
					}
					// The remote delete runs 500 ms later on this thread's Handler, not inside the
					// click.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							evt.deleteRemote();
						}
					}, 500);
				} else {
					if (albumFragment instanceof EventPolaroidCardFragment) {
						// This local variable shadows the albumFragment field and is the same
						// object, cast so its loader can be reached.
						EventPolaroidCardFragment albumFragment = (EventPolaroidCardFragment) EventDrawerFragment.this.albumFragment;
						if (albumFragment.loader != null) {
							albumFragment.loader.forceLoad();
						}
					}
				}
				cursor.close();
			}
			// This runs even when already idle, so a stop tap always ends the tour and calls
			// Setting.passive for hasEventGuideProvisioned.
			if (guideActive) {
				showcaseView.hide();
				guideActive = false;
				Setting.passive("hasEventGuideProvisioned");
			}
		}
	}

	/**
	 * During the tour, a camera tap only moves the showcase to the stop button and relabels its
	 * button Finish, which then acts as a stop tap. Outside the tour, it opens the still-image
	 * camera.
	 */
	class CameraClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			OctoryClient.getInstance(context);
			OctoryClient.logObject(new EventInfo(this, "ui_action", "button_press", "event_camera_click"));
			tracker.send(MapBuilder.createEvent("ui_action", "button_press", "event_camera_click", null).build());
			if (guideActive) {
				showcaseView.setShowcase(new ViewTarget(stopButton), true);
				showcaseView.setContentTitle(requireHostActivity().getString(R.string.spotlight_event_stop_item_title));
				showcaseView.setContentText(requireHostActivity().getString(R.string.spotlight_event_stop_item_content));
				showcaseView.setButtonText(getResources().getString(R.string.finish));
				showcaseView.overrideButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						(new StopClickListener()).onClick(null);
					}
				});
			} else {
				// FLAG_ACTIVITY_NEW_TASK runs the camera in its own task, and CLEAR_TOP clears
				// activities above it if it is already running.
				Intent picTaker = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				requireHostActivity().startActivity(picTaker);
			}
		}
	}

	private class TitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			OctoryClient.getInstance(context);
			OctoryClient.logObject(new EventInfo(this, "ui_action", "view_press", "event_rename"));
			tracker.send(MapBuilder.createEvent("ui_action", "view_press", "event_rename", null).build());
			// The event is captured when the title is tapped. currentEvent stays null until an
			// event is started or found in this fragment, and in that case the name is never
			// applied.
			final MediaEvent evt = currentEvent;
			String currentValue = eventName;
			View dialogContent = requireHostActivity().getLayoutInflater().inflate(R.layout.dialog_event_rename, null);
			final EditText text = (EditText) dialogContent.findViewById(R.id.event_rename);
			text.setText(currentValue);
			new AlertDialog.Builder(requireHostActivity()).setTitle(R.string.event_album_rename).setView(dialogContent).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = text.getText().toString();
					// Blank or whitespace-only input is ignored, and so is any name while there
					// is no event. A non-blank name is stored without trimming.
					if (evt != null && !name.trim().isEmpty()) {
						evt.setNameLocked(name);
						titleView.setText(name);
						eventName = name;
					}
				}
			}).setNegativeButton(R.string.cancel, null).create().show();
		}
	}
}
