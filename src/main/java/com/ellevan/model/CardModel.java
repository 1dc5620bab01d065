/*
 * Stores a card for one media item as an ActiveAndroid row, copying the item's metadata and
 * caching its place names and like state beside it. Place names live in CardToPlace links ranked
 * by priority, capped at TO_PLACE_MAX_NUM, and are mirrored into the newline-joined location
 * column. Every save clears uploaded, posts an Event and refreshes the search row; push then
 * writes built or hand-made cards to Couchbase Lite through CBLiteClient and sets uploaded. pull
 * and pullIfExist store a card read back from JSON and rebuild its story and place links. fork and
 * next move a card, with its story and links, to a new id.
 */
package com.ellevan.model;

import android.net.Uri;
import android.provider.MediaStore;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.novoda.notils.cursor.CursorList;
import com.parse.ParseACL;
import com.parse.ParseUser;
import com.ellevan.network.CBLiteClient;
import com.ellevan.util.SqlectionBuilder;
import com.ellevan.util.Sqluery;
import com.ellevan.util.TextUtils8;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@Table(name = "Cards")
@JsonIgnoreProperties(value = {"drop", "specificId", "enabled", "deleted", "changed", "cascaded"})
public class CardModel extends MediaItem {
    public static final boolean WIKI_REQUEST_ON_MARSAHLL_ENABLED = false;
    // Cap on place links per card: the two updateToPlace methods keep priorities 0 to 4 and delete
    // any link that would rank lower.
    public static final int TO_PLACE_MAX_NUM = 5;

    public static final String TITLE = "Title";
    public static final String ADDRESS = "address";
    public static final String LOCATION = "location";
    public static final String AUTOGEN = "autogen";
    public static final String MEDIA_ITEM = "mediaItem";
    public static final String MEDIA_EVENT = "mediaEvent";

    public static final String LIKE = "like";
    public static final String LIKE_MODEL = "likeModel";

    public static final String UPLOADED = "uploaded";

    // Shared by every loadFromJson call.
    @JsonIgnore private static ObjectMapper sMapper = new ObjectMapper();

    @JsonIgnore @Column public boolean dropped;
    // Counts visits; visit() saves at once, visitAsync() only bumps the field, so that count is
    // stored by the next save.
    @JsonIgnore @Column public int visit;
    @JsonIgnore @Column public int hit;
    @JsonIgnore @Column public Date visitTimestamp;
    @JsonIgnore @Column public Date hitTimestamp;
    @JsonIgnore @Column public Date dropTimestamp;

    @Column(name=TITLE) public String title;
    @Column(index = true, name=ADDRESS) public String address = null;
    // Newline-joined place names, kept in step with the CardToPlace links by updatePlaceCache;
    // getLocations reads it back for post cards that have no local links.
    @Column(name=LOCATION) public String location = "";
    // Cards built by the user or tied to a media event are set to false; push only sends a card
    // that is built or has autogen false.
    @Column(name=AUTOGEN) public boolean autogen = true;

    // Cleared by every save and set again only by setUploadedLocked, so push acts only after the
    // card has changed.
    @Column(name=UPLOADED) public boolean uploaded;

    @Column(name = LIKE_MODEL) public Like likeModel;
    // Stored flag that isLike copies into likeModel when true.
    @JsonIgnore @Column(name = LIKE) public boolean like;

    @JsonIgnore @Column(foreign = false, name = MEDIA_EVENT) public MediaEvent mediaEvent;
    // JSON-side id of mediaEvent: push fills it from the event before upload, and setMediaEventId
    // turns it back into a MediaEvent.
    public Long mediaEventId;

    @JsonIgnore @Column(name=MEDIA_ITEM) public MediaItem mediaItem;

    // story and places are serialized with the card: push fills them before upload, pull and
    // pullIfExist store them through story.pull and syncToPlaces.
    public MediaStory story;
    public List<CachePlace> places;

    @JsonIgnore public int commentCount;
    @JsonIgnore public Feedback likeFeedback;
    @JsonIgnore public List<ParseUser> liker;

    // When set, the card is treated as a remote post: its image comes from thumbUrl, equality uses
    // the post's object id and isWritable reads the post's ACL.
    @JsonIgnore public Post post;
    @JsonIgnore public List<Post> posts;
    // Set on cards returned by CBLiteClient.findCard; deleteRemote and push use it.
    @JsonIgnore public Document document;
    @JsonIgnore public String parseObjectId;
    @JsonIgnore public ParseUser user;
    @JsonIgnore public String thumbUrl;

    @JsonIgnore public String oriImgUrl;

    public CardModel() {
        super();
    }

    // Copies the item's metadata through syncMediaItem without saving; mItem must not be null.
    public CardModel(MediaItem mItem) {
        this();
        syncMediaItem(mItem);
    }

    // Each of these saves at once, so each also clears uploaded and posts an Event.
    public void toggleDrop() { dropped = !dropped; save(); }
    public void drop() { dropped = true; save(); }
    public void undrop() { dropped = false; save(); }
    public boolean isDrop() { return dropped; }
    public void visit() { ++visit; save(); }
    public void visitAsync() { ++visit; }

    public void setId(Long id) {
        setSpecificId(id);
    }

    // One transaction removes the card row and every CardToPlace row whose card_id matches. Each
    // link's delete also deletes its CachePlace. If any step throws, setTransactionSuccessful is
    // skipped and endTransaction rolls all of it back.
    public void deleteCascaded() {
        ActiveAndroid.beginTransaction();
        try {
            super.delete();

            Sqluery query = Sqluery.of(CardToPlace.CARD_ID, getId());

            CursorList<CardToPlace> c2ps = new Select()
            .from(CardToPlace.class)
            .where(query.selection, query.args)
            .execute();
            for(CardToPlace c2p: c2ps) {
                if (c2p == null) {
                    continue;
                }
                c2p.delete();
            }
            c2ps.close();
            
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public void delete() {
        deleteCascaded();
    }

    // Deletes only the Couchbase Lite document of this card's synced copy; the local row stays. A
    // card with no synced copy is skipped, and a Couchbase failure is printed, not thrown.
    public void deleteRemote() {
        try {
            CardModel cm = CBLiteClient.peekInstance().findCard(this);
            if (cm != null) cm.document.delete();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    // Id of the linked media item, or -1 when there is none.
    @JsonIgnore
    public Long getMediaItemId() {
        return mediaItem != null ? mediaItem.getId() : Long.valueOf(-1l);
    }

    // A post image resolves to its remote thumbnail URL. A local image or video resolves to the
    // MediaStore content URI plus the media item id, for example id 42 gives the images URI ending
    // in /42. Without a media item the path ends in /-1, and any other type gives an empty Uri.
    @JsonIgnore
    @Override
    public Uri getContentUri() {
        if (type == MediaItem.MEDIA_TYPE_IMAGE) {
            if (post != null) {
                return Uri.parse(thumbUrl);
            } else {
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                .buildUpon()
                .appendPath(String.valueOf(getMediaItemId()))
                .build();
            }
        } else if (type == MediaItem.MEDIA_TYPE_VIDEO) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            .buildUpon()
            .appendPath(String.valueOf(getMediaItemId()))
            .build();
        }
        return Uri.parse("");
    }

    // Posted on the default EventBus after each save, carrying the saved card.
    public static class Event {
        public CardModel card;
        public Event(CardModel card) {
            this.card = card;
        }
    }

    // Ranks the named place first, then refreshes the location string to match.
    public CachePlace addPlaceToMedia(final String location) {
        CachePlace place = updateToPlace(location);
        updatePlaceCache();
        return place;
    }

    public void addPlaceToMedia(CachePlace place) {
        updateToPlace(place);
        updatePlaceCache();
    }

    // Recomputes the joined place names under the lock and saves only when they differ, so an
    // unchanged card is not saved and does not lose its uploaded flag.
    public void updatePlaceCache() {
        try {
            lock();
            String str = getLocationsToString();
            if (!str.equals(location)) {
                location = str;
                save();
            }
        } finally {
            unlock();
        }
    }

    // Rewrites link priorities in one transaction: the first link whose place has this name gets 0
    // and the others get 1, 2, … in cursor order. Once a link's number reaches TO_PLACE_MAX_NUM it
    // is deleted. Example with links A–F and name C: A=1, B=2, C=0, D=3, E=4, F reaches 5 and is
    // deleted. If no name matched, a new CachePlace is linked at 0. Returns the matched or new
    // place.
    public CachePlace updateToPlace(final String name) {
        CachePlace updated = null;
        ActiveAndroid.beginTransaction();
        try {
            CursorList<CardToPlace> c2ps = MediaManager.findCardToPlaces(this);
            Iterator<CardToPlace> it = c2ps.iterator();
            boolean done = false;
            int priority = 0;
            while (it.hasNext()) {
                CardToPlace c2p = it.next();
                CachePlace place = c2p.cachePlace;
                // The done guard makes only the first link with this name rank 0; later links with
                // the same name are ranked like any other.
                if (!done && place.name.equals(name)) {
                    c2p.priority = 0;
                    done = true;
                    updated = place;
                } else {
                    c2p.priority = ++priority;
                }
                if (priority >= TO_PLACE_MAX_NUM) {
                    c2p.delete();
                } else {
                    c2p.save();
                }
                // Lets other threads use the database between rows while the transaction
                // continues.
                ActiveAndroid.yieldTransaction();
            }
            c2ps.close();

            if (!done) {
                updated = CachePlace.updateCachePlace(this, name);
                CardToPlace c2p = new CardToPlace(this, updated, 0l);
                c2p.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return updated;
    }

    // Like the name version, but the cap is checked before matching: once four other links hold
    // 1–4, every later link is deleted, even one whose name matches. Example with links A–F and
    // updated F: A–D get 1–4, E and F are deleted, and since done stays false F's place is linked
    // anew at 0 through MediaManager.updateCachePlace.
    public void updateToPlace(CachePlace updated) {
        ActiveAndroid.beginTransaction();
        try {
            boolean done = false;
            int priority = 0;
            CursorList<CardToPlace> c2ps = MediaManager.findCardToPlaces(this);
            Iterator<CardToPlace> it = c2ps.iterator();
            while(it.hasNext()) {
                CardToPlace c2p = it.next();
                CachePlace place = c2p.cachePlace;
                if (priority + 1 == TO_PLACE_MAX_NUM) {
                    c2p.delete();
                    continue;
                }

                if (place.name.equals(updated.name)) {
                    c2p.priority = 0;
                    done = true;
                } else {
                    c2p.priority = ++priority;
                }
                c2p.save();

                ActiveAndroid.yieldTransaction();
            }
            c2ps.close();

            if (!done) {
                CachePlace place = MediaManager.updateCachePlace(updated);
                CardToPlace c2p = new CardToPlace(this, place, 0l);
                c2p.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    // Names of the card's cached places, read through TextUtils8 from a cursor that is closed
    // here. A post card with no local places falls back to the stored location string, split on
    // newlines.
    @JsonIgnore
    public List<String> getLocations() {
        CursorList<CachePlace> places = getCachePlaces();
        List<String> locationList = TextUtils8.toLocations(places);
        places.close();

        if (post != null && locationList.isEmpty()) {
            String[] ls = location.split("\\n");
            locationList = new ArrayList<String>(Arrays.asList(ls));
        }
        return locationList;
    }

    @JsonIgnore
    public String getLocationsToString() {
        // Newline-joined and trimmed, in the same form updatePlaceCache compares against location.
        return getLocationsToString("\n").trim();
    }

    @JsonIgnore
    public String getLocationsToString(final String glue) {
        return TextUtils8.join(glue, getLocations());
    }

    // The Like row is saved first so the card column points to a stored row. uploaded is cleared
    // before the row is written, so any saved change is pushed again. Cache registration and the
    // Event follow the write so listeners see the stored card.
    @Override 
    public Long save() {
        if (likeModel != null) {
            likeModel.save();
        }
        uploaded = false;
        super.save();
        
        Cache.addEntity(this);
        EventBus.getDefault().post(new Event(this));

        // Built cards keep one full-text search row, written anew from the card on every save so
        // that its latest title and places are searched.
        if (isBuilded()) {
            FtsCard ftsCard = FtsCard.load(this);

            if (ftsCard != null) {
                ftsCard.delete();
            }
            ftsCard = new FtsCard(this);
            ftsCard.save();
        }

        return getId();
    }

    @Override
    public boolean onMarshall(Model model) {
        return true;
    }

    // First name from getLocations, or an empty string when there are none.
    @JsonIgnore
    public String getPlaceName() {
        List<String> locations = getLocations();
        return locations.isEmpty() ? "" : locations.get(0);
    }

    // Counts by running the query and taking the size of the returned cursor, which is then
    // closed.
    public static int size() {
        int total = 0;
        CursorList<CardModel> cms = null;
        try {
            cms = new Select().from(CardModel.class).where().execute();
            total = cms.size();
        } finally {
            cms.close();
        }
        return total;
    }

    // Counts cards whose latitude equals 0 or whose longitude equals 0.
    public static int locationSize() {
        int total = 0;
        SqlectionBuilder builder;
        builder = SqlectionBuilder.of("latitude", Float.valueOf(0))
        .append("OR", SqlectionBuilder.of("longitude", Float.valueOf(0)));

        CursorList<CardModel> cms = null;
        try {
            cms = new Select().from(CardModel.class).where(builder.selection, builder.args).execute();
            total = cms.size();
        } finally {
            cms.close();
        }
        return total;
    }

    public static int videoSize() {
        int total = 0;
        CursorList<CardModel> cms = null;
        try {
            cms = new Select().from(CardModel.class).where("type = ?", MediaItem.MEDIA_TYPE_VIDEO).execute();
            total = cms.size();
        } finally {
            cms.close();
        }
        return total;
    }

    public static int imageSize() {
        int total = 0;
        CursorList<CardModel> cms = null;
        try {
            cms = new Select().from(CardModel.class).where("type = ?", MediaItem.MEDIA_TYPE_IMAGE).execute();
            total = cms.size();
        } finally {
            cms.close();
        }
        return total;
    }

    @JsonIgnore
    public void setAddressLocked(String address) {
        try {
            lock();
            this.address = address;
            save();
        } finally {
            unlock();
        }
    }

    public void setMediaItemLocked(MediaItem mediaItem) {
        try {
            lock();
            this.mediaItem = mediaItem;
            save();
        } finally {
            unlock();
        }
    }

    // Like changes save only the Like row, not the card; getLike creates that row on first use.
    public void toggleLike() {
        Like like = getLike();
        like.toggleLike(); 
        like.save();
    }

    @JsonIgnore
    public void like() {
        Like like = getLike();
        like.like(); 
        like.save();
    }

    @JsonIgnore
    public void unlike() {
        Like like = getLike();
        like.unlike(); 
        like.save();
    }

    @JsonIgnore
    public Like getLike() {
        if (likeModel == null) {
            likeModel = new Like();
        }
        return likeModel;
    }

    // Without a Like model the answer is false, whatever the like column says. A true column is
    // copied into the model in memory, so either source being true gives true.
    @JsonIgnore
    public boolean isLike() {
        if (likeModel == null) {
            return false;
        }

        if (like) {
            likeModel.like = like;
        }
        return likeModel.like;
    }

    // Copies the item's metadata and keeps a reference to it; nothing is saved here.
    public void syncMediaItem(MediaItem mItem) {
        mediaItem = mItem;
        digest = mItem.digest;
        type = mItem.type;
        date = mItem.date;
        locationProvider = mItem.locationProvider;
        accuracy = mItem.accuracy;
        latitude = mItem.latitude;
        longitude = mItem.longitude;
        altitude = mItem.altitude;
        locationSource = mItem.locationSource;
        filePath = mItem.filePath;
        uuid = mItem.uuid;
    }

    // Saves only on the false-to-true change and calls the superclass save directly, so this
    // class's save does not run again: uploaded is not cleared, no Event is posted and the search
    // row is not rewritten.
    public void setUploadedLocked() {
        try {
            lock();
            if (!uploaded) {
                uploaded = true;
                super.save();
            }
        } finally {
            unlock();
        }
    }

    // Mirrors the UUID onto the media item; mediaItem must not be null.
    @Override
    public void setUUIDLocked(byte[] uuid) {
        super.setUUIDLocked(uuid);
        mediaItem.setUUIDLocked(uuid);
    }

    // A card with no UUID first takes its media item's UUID, so both share one; mediaItem must not
    // be null.
    @Override
    public byte[] updateUUID() {

        if (mediaItem.uuid != null && uuid == null) {
            setUUIDLocked(mediaItem.uuid);
        }
        return super.updateUUID();
    }

    @JsonIgnore
    public CursorList<CachePlace> getCachePlaces() {
        return MediaManager.findCachePlaces(this);
    }

    // First cached place, or null when there is none; the cursor is closed even when reading
    // fails.
    @JsonIgnore
    public CachePlace getCachePlace() {
        CachePlace place = null;

        CursorList<CachePlace> places = null;
        try {
            places = getCachePlaces();

            if (!places.isEmpty() && places.size() > 0) {
                place = places.get(0);
            }

            return place;
        } finally {
            places.close();
        }
    }

    // Score from 0 to 3: 2 for a stored story plus 1 for a nonzero accuracy. Example: a story and
    // accuracy 0 give 2.
    @JsonIgnore
    public int getImportantValue() {
        int important = 0;
        if (MediaManager.findStory(this) != null) {
            important += 2;
        }
        if (accuracy != 0.0f) {
            important += 1;
        }
        return important;
    }

    // Ties count as more important, so between equal cards the receiver wins.
    @JsonIgnore
    public boolean isMoreImportant(final CardModel cm) {
        return getImportantValue() >= cm.getImportantValue();
    }

    public void setWritable(boolean wri) {
    }

    // Write access of the current Parse user on the post's ACL. Any exception, such as the
    // NullPointerException a card without a post raises, yields false.
    @JsonIgnore
    public boolean isWritable() {
        boolean wri = false;
        try {
            ParseACL acl= post.getACL();
            ParseUser user= ParseUser.getCurrentUser();

            wri = acl.getWriteAccess(user);
        } catch (Exception e) {}
        return wri;
    }

    // Two cards without posts compare by the superclass equals, two with posts by Parse object id,
    // and a card with a post never equals one without.
    @Override
    public boolean equals(final Object object) {
        if (object instanceof CardModel) {
            CardModel cm = (CardModel) object;

            if (post == null && cm.post == null) {
                return super.equals(object);
            } else if (post != null && cm.post != null) { 
                return post.getObjectId().equals(cm.post.getObjectId());
            } else {
                return false;
            }
        }

        return false;
    }

    // synchronized so two threads cannot push the same object at once. uploaded is set first, so a
    // repeat call returns at once. The uploaded copy is reloaded from the database and given the
    // in-memory story, non-empty places and media event id; the existing document is updated, or a
    // new one is created. If the reload finds no row, nothing is sent but the card stays marked
    // uploaded.
    public synchronized void push() {
        if (!uploaded) {
            setUploadedLocked();

            MediaStory ms = MediaManager.findStory(this);
            if (ms != null) {
                story = ms;
            }

            if (isBuilded() || !autogen) {
                /* Place List */
                CursorList<CachePlace> places = getCachePlaces();
                if (!places.isEmpty())
                    this.places = places;

                CBLiteClient client = CBLiteClient.peekInstance();
                CardModel cm = client.findCard(this);
                Document doc = null;
                if (cm != null) {
                    doc = cm.document;
                }
                CardModel updateModel = CardModel.reload(CardModel.class, getId());
                if (updateModel == null) {
                    places.close();
                    return;
                }
                updateModel.removeCache();
                updateModel.story = story;
                updateModel.places = this.places;
                updateModel.mediaEventId = null;
                if (this.mediaEvent != null) {
                    updateModel.mediaEventId = mediaEvent.getId();
                }

                if (doc != null) {
                    client.updateDocument(updateModel, doc);
                } else {
                    client.createDocument(updateModel);
                }

                // Closed only after the document is written, because this.places is this same
                // cursor.
                places.close();
            }
        }
    }

    // Returns null after printing the stack trace when the JSON cannot be parsed or mapped.
    public static CardModel loadFromJson(final String json) {
        CardModel cm = null;
        try {
            cm = sMapper.readValue(json, CardModel.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cm;
    }

    // Runs under the card's lock. The story and place links are looked up before super.next, and
    // only for a card that already has an id. Afterwards each is pointed at this card, and every
    // link gets a fresh id that is also set as its specific id before it is saved.
    @Override
    public Long next() {
        try {
            lock();
            MediaStory ms = null;
            List<CardToPlace> cps = new ArrayList<CardToPlace>();
            
            if (getId() != null) {
                ms = MediaManager.findStory(this);
                cps = MediaManager.findCardToPlaces(this);
            }

            super.next();

            if (ms != null) {
                ms.card = this;
                ms.save();
            }

            for(CardToPlace cp: cps) {
                cp.card = this;
                cp.autoIncrement();
                cp.setSpecificId(cp.getId());
                cp.save();
            }

            if (cps instanceof CursorList) {
                ((CursorList<CardToPlace>)cps).close();
            }
        } finally {
            unlock();
        }

        return getId();
    }

    // Only for a card without an id. It adopts a stored card that is built and equal to this one:
    // first the given model, found by its id or else its specific id, then the row under this
    // card's specific id. Otherwise it returns null. Under that card's lock and one transaction,
    // this card takes its media item, saves, pulls its story and places, and deletes the old row
    // when the ids differ.
    public CardModel pullIfExist(CardModel model) {
        CardModel cm = null;

        if (getId() == null) {
            if (model != null) {
                Long id = model.getId();
                CardModel estimate = load(CardModel.class, id != null ? id : model.getSpecificId());
                if (estimate != null && estimate.isBuilded() && estimate.equals(this)) {
                    model = estimate;
                } else {
                    model = null;
                }
            }
            
            if (model == null) {
                model = load(CardModel.class, getSpecificId());
                if (model == null) {
                    return null;
                } else if (!model.isBuilded() || !model.equals(this)) {
                    return null;
                }
            }

            try {
                model.lock();
                ActiveAndroid.beginTransaction();

                mediaItem = model.mediaItem;

                // The card is saved in replace mode with the stored card's media item. uploaded is
                // then set again, in the same transaction, so the uploader (woken by the save)
                // never reads the pulled card as unpushed and pushes it straight back.
                setReplace(true);
                save();
                cm = this;

                if (story != null) {
                    story.card = this;
                    story = story.pull();
                }

                syncToPlaces();
                updatePlaceCache();

                setUploadedLocked();

                /* delete old card */
                if (!getId().equals(model.getId())) {
                    model.delete();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
                model.unlock();
            }
        }

        return cm;
    }

    /**
     * Stores this synced card locally.
     * 
     * @param  model card that was synced before, or null
     * @return       this card, or null if it already has an id or no media item is found
     */
    public CardModel pull(CardModel model) {
        CardModel cm = null;

        if (getId() == null) {
            if (model != null) {
                Long id = model.getId();
                CardModel estimate = load(CardModel.class, id != null ? id : model.getSpecificId());
                // A matching stored card that is built or not autogen is merged by pullIfExist,
                // which accepts only built cards and returns null otherwise.
                if (estimate != null && (estimate.isBuilded() || !estimate.autogen) && estimate.equals(this)) {
                    return pullIfExist(model);
                }
            }

            model = load(CardModel.class, getSpecificId());
            if (model != null && (model.isBuilded() || !model.autogen) && model.equals(this)) {
                return pullIfExist(null);
            }

            // A non-matching stored card with this specific id is passed through next(), which
            // carries its story and links along, before this card is saved.
            if (model != null) {
                model.next();
            }

            // Without a media item, one is looked up through MediaManager; if none exists the card
            // is not stored.
            if (mediaItem == null) {
                mediaItem = findMediaItem();
                if (mediaItem == null) {
                    return null;
                }
            }

            cm = this;
            // A card tied to a media event is marked hand-made, so push will send it.
            if (mediaEvent != null) {
                autogen = false;
            }
            save();

            if (story != null) {
                story.card = this;
                story = story.pull();
            }

            syncToPlaces();
            updatePlaceCache();

            // Needed after the save above, which cleared uploaded, so the pulled card is not
            // pushed straight back.
            setUploadedLocked();
        }
        return cm;
    }

    // Runs only when places came with the card. All existing links, and through them their cached
    // places, are deleted, then each place is pulled and linked with its list index as priority,
    // so the first place ranks 0.
    private void syncToPlaces() {
        if (places != null) {
            ActiveAndroid.beginTransaction();
            try {
                CursorList<CardToPlace> cps = MediaManager.findCardToPlaces(this);
                for (CardToPlace cp: cps) {
                    cp.delete();
                }
                cps.close();

                for(int i = 0; i < places.size(); i ++) {
                    CachePlace place = places.get(i).pull();
                    CardToPlace cp = new CardToPlace(this, place, i);
                    cp.save();
                    ActiveAndroid.yieldTransaction();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    // A null id leaves mediaEvent as it is; otherwise the event holds only the specific id.
    // Jackson calls this setter when reading mediaEventId from JSON.
    public void setMediaEventId(Long id) {
        if (id != null) {
            MediaEvent evt = new MediaEvent();
            evt.setSpecificId(id);
            mediaEvent = evt;
        }
    }

    // Works on a fresh copy reloaded by id: it gets the event, is marked hand-made and moves to a
    // new id with its story and links. The copy is returned and this object is left unchanged.
    public CardModel fork(final MediaEvent event) {
        CardModel cm = reload(CardModel.class, getId());
        cm.mediaEvent = event;
        cm.autogen = false;
        cm.fork();
        return cm;
    }

    // Like next(), but takes a new id through autoIncrement first, reloads the story and each link
    // by id before forking them onto this card, and saves the card last; all of this runs under
    // the lock.
    private void fork() {
        try {
            lock();
            MediaStory ms = null;
            List<CardToPlace> cps = new ArrayList<CardToPlace>();
            
            if (getId() != null) {
                ms = MediaManager.findStory(this);
                cps = MediaManager.findCardToPlaces(this);
            }

            autoIncrement();
            super.next();

            if (ms != null) {
                ms = MediaStory.reload(MediaStory.class, ms.getId());
                ms.card = this;
                ms.fork();
            }

            for(CardToPlace c2p: cps) {
                c2p = CardToPlace.reload(CardToPlace.class, c2p.getId());
                c2p.card = this;
                c2p.fork();
            }

            if (cps instanceof CursorList) {
                ((CursorList<CardToPlace>)cps).close();
            }

            save();
        } finally {
            unlock();
        }

    }

    private MediaItem findMediaItem() {
        return MediaManager.findMediaItem(this);
    }
}
