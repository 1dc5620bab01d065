/*
 * Records a lifecycle event (start, resume or stop) for an activity or fragment as a
 * Jackson-serializable value. Only the state and the class names of the activity and fragment are
 * written out, while the live Activity and fragment references are marked ignored. Each fragment
 * constructor stores the fragment's class name and its reference, falls back to the fragment's own
 * activity when none is given, and then goes through setActivity to fill the activity name.
 */
package com.ellevan.model;

import android.app.Activity;
import android.app.Fragment;

import com.actionbarsherlock.app.SherlockFragment;
import com.fasterxml.jackson.annotation.JsonIgnore;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class ActivityInfo {
	public static final String START = "start";
	public static final String RESUME = "resume";
	public static final String STOP = "stop";
	public String state;

	public String name;
	@JsonIgnore
	public Activity activity;

	public String[] fragmentNames;
	public String fragmentName;
	@JsonIgnore
	public Fragment normalFragment;
	@JsonIgnore
	public SherlockFragment sherlockFragment;
	@JsonIgnore
	public android.support.v4.app.Fragment fragment;

	public ActivityInfo() {
	}

	public ActivityInfo(Activity activity, String state) {
		this.state = state;
		setActivity(activity);
	}

	/**
	 * A null activity leaves name and activity unchanged, so a fragment with no activity yields a
	 * record with a null name; the annotation keeps Jackson from treating this method as a
	 * property setter.
	 */
	@JsonIgnore
	public void setActivity(Activity activity) {
		if (activity != null) {
			name = activity.getClass().getName();
			this.activity = activity;
		}
	}

	public ActivityInfo(Activity activity,
			android.support.v4.app.Fragment fragment, String state) {
		this.state = state;
		if (fragment != null) {
			fragmentName = fragment.getClass().getName();
			// An explicitly passed activity wins; otherwise the fragment's getActivity() is used,
			// which is null while the fragment is not attached.
			activity = activity != null ? activity : fragment.getActivity();
			this.fragment = fragment;
		}
		setActivity(activity);
	}

	public ActivityInfo(Activity activity, SherlockFragment fragment,
			String state) {
		this.state = state;
		if (fragment != null) {
			fragmentName = fragment.getClass().getName();
			activity = activity != null ? activity : fragment.getActivity();
			this.sherlockFragment = fragment;
		}
		setActivity(activity);
	}

	public ActivityInfo(Activity activity, Fragment fragment, String state) {
		this.state = state;
		if (fragment != null) {
			fragmentName = fragment.getClass().getName();
			activity = activity != null ? activity : fragment.getActivity();
			this.normalFragment = fragment;
		}
		setActivity(activity);
	}

	public ActivityInfo(android.support.v4.app.Fragment fragment, String state) {
		// Passing null as the activity still selects the three-argument constructor that matches
		// the fragment's type, so each fragment kind keeps its own field.
		this(null, fragment, state);
	}

	public ActivityInfo(SherlockFragment fragment, String state) {
		this(null, fragment, state);
	}

	public ActivityInfo(Fragment fragment, String state) {
		this(null, fragment, state);
	}
}
