/*
 * A group of FastCards that sorts newest first against other albums and resolves its cards to card
 * models through MediaManager.
 */
package com.ellevan.model;

import com.novoda.notils.cursor.CursorList;

import java.util.ArrayList;
import java.util.Collections;

public class Album extends ArrayList<FastCard> implements Comparable<Object> {
	@Override
	public int compareTo(Object another) { // descending
		// Only each album's first card is compared, so get(0) requires a non-empty album.
		FastCard me = get(0), you = ((Album) another).get(0);
		return me.timestamp > you.timestamp ? -1 : me.timestamp < you.timestamp ? 1
				: 0;
	}

	public final CursorList<CardModel> toCardList() {
		Collections.sort(this);
		return MediaManager.query(this);
	}
}
