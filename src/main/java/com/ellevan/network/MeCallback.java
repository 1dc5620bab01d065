package com.ellevan.network;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.parse.ParseUser;

class MeCallback implements Request.GraphUserCallback {
	final ParseLoginCallback owner;

	MeCallback(ParseLoginCallback p) {
		owner = p;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		// When no Graph user or no current ParseUser is available, nothing is stored.
		if (user != null) {
			ParseUser parseUser = ParseUser.getCurrentUser();
			if (parseUser != null) {
				parseUser.put("facebookId", user.getId());
				parseUser.put("displayName", user.getName());
				parseUser.saveInBackground();
			}
		}
	}
}
