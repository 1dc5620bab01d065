/*
 * Keeps a local, per-provider copy of a Place in the cache_places table, unique on the pair of
 * placeId and cacheProvider, with conflicting inserts ignored. updateCachePlace reuses a cached
 * place within 1 km of a photo or else resolves and saves a new one. pull refreshes the data from
 * the provider's place and merges it with an existing row. next moves this row to a new id inside
 * a transaction and repoints its CardToPlace links. Failures inside delete and deleteCascaded are
 * swallowed.
 */
package com.ellevan.model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.util.Debug8;
import com.ellevan.util.Sqluery;

@Table(name = "cache_places")
@JsonIgnoreProperties({ "specificId", "enabled", "deleted", "changed",
		"cascaded" })
public class CachePlace extends Place {
	public static final String PLACE_ID = "place";
	public static final String CACHE_PROVIDER = "cache_provider";
	// Both columns share one unique group, so saving a second row with the same placeId and
	// provider is silently dropped by the database.
	@Column(name = PLACE_ID, onUniqueConflicts = Column.ConflictAction.IGNORE, uniqueGroups = "provider_place")
	public Long placeId;

	@Column(name = CACHE_PROVIDER, onUniqueConflicts = Column.ConflictAction.IGNORE, uniqueGroups = "provider_place")
	public String cacheProvider;

	public CachePlace() {
	}

	public CachePlace(Place place) {
		// The place's row id is used unless its public id field is positive, in which case that id
		// wins.
		placeId = place.getId();
		if (place.id != null && place.id > 0) {
			placeId = place.id;
		}
		cacheProvider = place.provider;
		name = place.name;
		category = place.category;
		categories = place.categories;
		location = place.location;
	}

	@Override
	public void delete() {
		try {
			super.delete();
		} catch (Exception e) {}
	}

	@Override
	public Long save() {
		if (location == null)
			Debug8.logCaller();
		super.save();
		return getId();
	}

	@Override
	public void deleteCascaded() {
		try {
			// Links from CardToPlace rows in the cache_place column are removed first, so no link
			// is left pointing at the deleted place.
			Sqluery sqluery = Sqluery.of("cache_place", getId());
			CursorList<CardToPlace> c2p = new Select().from(CardToPlace.class)
					.where(sqluery.selection, sqluery.selectionArgs).execute();
			for (CardToPlace place : c2p) {
				if (place == null)
					continue;
				place.delete();
			}
			c2p.close();
			delete();
		} catch (Exception e) {
		}
	}

	public static CachePlace updateCachePlace(MediaItem photo, String provider) {
		CursorList<CachePlace> cachePlaces = MediaManager
				.cachePlaces(provider);
		CachePlace place = null;
		float[] results = new float[1];
		for (CachePlace _place : cachePlaces) {
			// A row without a location can't be measured, so it is deleted together with its links
			// and skipped.
			if (_place.location == null) {
				new RuntimeException(
						"Invalid cachePlace, would cascaded delete this place")
						.printStackTrace();
				_place.deleteCascaded();
				continue;
			}
			android.location.Location.distanceBetween(photo.latitude,
					photo.longitude, _place.location.latitude,
					_place.location.longitude, results);
			// if distance is within 1km, treat as same place.
			if (!(results[0] > 1000)) {
				place = _place;
				break;
			}
		}
		cachePlaces.close();
		if (place == null) {
			Place p = Place.updatePlace(photo, provider);
			place = new CachePlace(p);
			place.save();
		}
		return place;
	}

	@Override
	public Long next() {
		// deal with cascade.
		ActiveAndroid.beginTransaction();
		try {
			CachePlace oldPlace = reload(CachePlace.class, getId());
			// Negating placeId, for example from 42 to -42, keeps the copy under the new id from
			// clashing with the old row's unique pair until that row is deleted; it is restored
			// before the final save.
			placeId = -placeId;
			autoIncrement();
			super.next();
			CursorList<CardToPlace> c2p = MediaManager
					.queryCardToPlaces(oldPlace);
			for (CardToPlace c : c2p) {
				c.cachePlace = this;
				c.save();
			}
			c2p.close();
			oldPlace.delete();
			placeId = -placeId;
			save();// onUniqueConflict ignore, so only left the last item.
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
		return getId();
	}

	@Override
	public CachePlace pull() {
		pullPlace();
		// An existing cached row is preferred; otherwise the row holding this specific id is
		// returned when its pair is equal, or moved away with next() so that this place can be
		// saved in its slot.
		CachePlace place = MediaManager.findCachePlace(this); // try use exist.
		if (place == null) {
			place = load(CachePlace.class, getSpecificId());
			if (place != null) {
				if (place.equals(this)) {
					return place;
				} else {
					place.next();
				}
			}
			save();
			place = this;
		}
		return place;
	}

	// pullPlace with its specific id
	private void pullPlace() {
		Place place;
		// Provider "Fb" resolves through FbPlace, and any other provider through Place8.
		if (cacheProvider.equals("Fb"))
			place = new FbPlace();
		else
			place = new Place8();
		place.setSpecificId(placeId);
		place.category = category;
		place.name = name;
		place.location = location;
		place = place.pull();
		// After the pull, placeId becomes the resolved place's row id, and its location replaces
		// the cached one.
		placeId = place.getId();
		location = place.location;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on the unique pair and assumes the argument is a CachePlace.
		return this.placeId.equals(((CachePlace) o).placeId)
				&& this.cacheProvider.equals(((CachePlace) o).cacheProvider);
	}
}
