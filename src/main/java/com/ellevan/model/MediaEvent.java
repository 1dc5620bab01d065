/*
 * Keeps a media event (a name, start and stop dates, a state and a delegate card id) in an
 * ActiveAndroid table and mirrors it to Couchbase Lite documents through CBLiteClient. save()
 * clears the uploaded flag and posts an Event on the default EventBus, so any local change becomes
 * pending again. push() marks the event uploaded and then creates or updates the remote document.
 * pull() and pullIfExist() merge an incoming event with a local row that matches on start date,
 * and sync() pushes every event on the sync list. Methods that end in Locked, and most others
 * here, wrap their work in lock() and unlock().
 */
package com.ellevan.model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.network.CBLiteClient;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Table(name = "MediaEvents")
@JsonIgnoreProperties(value = {"specificId", "enabled", "deleted", "changed", "cascaded"})
public class MediaEvent extends Model {
    public static final String NAME = "Name";
    public static final String START = "Start";
    public static final String STOP = "Stop";
    public static final String RECORDED = "recorded";
    public static final String AUTOGEN = "autogen";
    public static final String STATE = "State";
    public static final String UPLOADED = "uploaded";
    public static final String CARD = "card";
    @JsonIgnore
    private static ObjectMapper sMapper = new ObjectMapper();
    @JsonIgnore
    public Document document;
    @Column(name = AUTOGEN)
    public boolean autogen = false;
    @Column(name = UPLOADED)
    public boolean uploaded;
    @Column(name = RECORDED)
    public boolean recorded = true;
    @Column(name = NAME)
    public String name;
    @Column(name = START)
    public Date start;
    @Column(name = STOP)
    public Date stop;
    @Column(name = STATE)
    public int state;
    @Column(name = CARD)
    public Long card;
    // Card ids that arrive with a pulled event; this field has no @Column, so it is not stored,
    // and pull() forks each card into this event and then clears the list.
    public List<Long> cards;
    public List<Long> deletedCards;

    public MediaEvent() {
        super();
    }

    public MediaEvent(String name, Date start, Date stop) {
        this();
        this.name = name;
        this.start = start;
        this.stop = stop;
    }

    public void setId(Long id) {
        this.setSpecificId(id);
    }

    @Override
    public Long save() {
        uploaded = false;
        super.save();
        EventBus.getDefault().post(new Event(this));
        return getId();
    }

    // It calls super.save() directly, so uploaded is not reset and no Event is posted; the row is
    // written only when the flag actually changes.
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

    // It goes through the overridden save(), so a state change also marks the event for upload and
    // posts an Event.
    public void setStateLocked(int state) {
        try {
            lock();
            this.state = state;
            save();
        } finally {
            unlock();
        }
    }

    public void setNameLocked(String name) {
        try {
            lock();
            this.name = name;
            save();
        } finally {
            unlock();
        }
    }

    @JsonIgnore
    public CardModel getDelegateCard(List<CardModel> cards) {
        return cards.get(0);
    }

    public void setCardLocked(List<CardModel> cards) {
        try {
            lock();
            // The event keeps the id of a forked copy of the delegate card, not the id of the card
            // that was passed in.
            card = getDelegateCard(cards).fork(null).getId();
            save();
        } finally {
            unlock();
        }
    }


    public static List<CardModel> getDeletedCards(MediaEvent event) {
        return MediaManager.toCardList(MediaManager.getDeletedEventCards(event));
    }

    public void push() {
        try {
            lock();
            // An event already marked uploaded is not sent again until a later save() clears the
            // flag.
            if (this.uploaded) {
                return;
            }
            // The flag is set before the stop check, so an event without a stop date is also
            // marked uploaded and sends nothing until it is saved again.
            setUploadedLocked();
            if (stop == null) {
                return;
            }
            if (document == null) {///maybe another copy of this event exists
                // With no document in memory, it looks for a matching remote event and adopts that
                // event's document, so the remote copy is updated instead of duplicated.
                MediaEvent me1 = CBLiteClient.peekInstance().findMediaEvent(this);
                if (me1 != null) {
                    document = me1.document;
                }
            }
            // The copy sent to the client is reloaded from the table by id, and removeCache() is
            // called on it first.
            MediaEvent me = reload(MediaEvent.class, getId());
            me.removeCache();
            if (document != null) {
                CBLiteClient.peekInstance().updateDocument(me, document);
            } else {
                CBLiteClient.peekInstance().createDocument(me);
            }
        } finally {
            unlock();
        }
    }

    // It returns null after printing the stack trace on any parse, mapping or IO failure, so
    // callers must check the result for null.
    public static MediaEvent loadFromJson(String json) {
        try {
            MediaEvent me = sMapper.readValue(json, MediaEvent.class);
            return me;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        } catch (JsonMappingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Long next() {
        CursorList<CardModel> curcards = null;
        try {
            lock();
            // The cards are gathered before super.next() runs and then pointed back at this object
            // and saved, so their link to the event survives the call; the cursor is closed in
            // finally even if relinking throws.
            curcards = MediaManager.getEventCards(MediaEvent.this);
            super.next();
            ///re-link the cards to this event
            for (CardModel cm : curcards) {
                cm.mediaEvent = this;
                cm.save();
            }
        } finally {
            if (curcards != null) {
                curcards.close();
            }
            unlock();
        }
        return getId();
    }

    public void pullIfExist(MediaEvent src) {
        // It acts only on an event that has no row id yet, which means it was built from incoming
        // data.
        if (getId() == null) {
            MediaEvent me = null;
            if (src != null) {
                final Long srcId = src.getId();
                // The candidate row is looked up by the source's row id, or by its specific id
                // when the row id is null, and it is kept only if its start date is equal to this
                // event's start date.
                Long id = srcId == null ? src.getSpecificId() : srcId;
                me = load(MediaEvent.class, id);
                if (me != null) {
                    if (!me.equals(this)) {
                        me = null;
                    }
                }
            }

            if (me == null) {
                me = load(MediaEvent.class, getSpecificId());
                if (me == null || !me.equals(this)) {
                    return;
                }
            }
            try {
                me.lock();
                // Example: the source has id 7 and row 7 has the same start, so this event is
                // saved with replace set and marked uploaded; if its resulting id is 9, the old
                // row 7 is deleted.
                setReplace(true);
                save();
                setUploadedLocked();
                if (!getId().equals(me.getId())) {
                    me.delete();
                }
            } finally {
                me.unlock();
            }
        }
    }

    public void pull(MediaEvent src) {
        if (getId() == null) {
            MediaEvent me = null;
            // A source-matched row with the same start date is handed to pullIfExist(); a row that
            // does not match falls through to the lookup by specific id.
            if (src != null) {
                final Long srcId = src.getId();
                Long id = srcId == null ? src.getSpecificId() : srcId;
                me = load(MediaEvent.class, id);
                if (me != null) {
                    if (me.equals(this)) {
                        pullIfExist(src);
                        return;
                    }
                }
            }

            me = load(MediaEvent.class, getSpecificId());
            if (me != null) {
                if (me.equals(this)) {
                    pullIfExist(null);
                    return;
                }
                // A different event already stored under this event's specific id has next()
                // called on it before this event is saved.
                me.next();
            }
            try {
                lock();
                save();
                setUploadedLocked();
            } finally {
                unlock();
            }
            // Each listed card id that has a row is forked into this event, and ids without a row
            // are skipped; the list is cleared and push() is called.
            if (cards != null && !cards.isEmpty()) {
                for (Long lcard : cards) {
                    CardModel cardModel = CardModel.load(CardModel.class, lcard);
                    if (cardModel != null) {
                        cardModel.fork(this);
                    }
                }
                cards = null;
                push();
            }
            if (this.autogen) {
                CursorList<MediaEvent> events = MediaManager.getEventsForSync();
                for (MediaEvent event : events) {
                    if (event.autogen && CBLiteClient.peekInstance().findMediaEvent(event) == null) {
                        event.delete();
                    }
                }
                events.close();
            }
        }
    }

    // Payload posted on the default EventBus after each save(), carrying the saved event.
    public static class Event {
        public MediaEvent mediaEvent;

        public Event(MediaEvent mediaEvent) {
            this.mediaEvent = mediaEvent;
        }
    }

    public static synchronized int sync() {
        boolean auto_only = false;
        CursorList<MediaEvent> eventCursorList = MediaManager.getEvents();
        for (MediaEvent event : eventCursorList) {
            if (event.uploaded) {
                auto_only = true;
                break;
            }
        }
        eventCursorList.close();

        int result = 0;
        try {
            eventCursorList = MediaManager.getEventsForSync();
            for (MediaEvent event : eventCursorList) {
                ////delete autogen events that are missing remotely
                if (auto_only && event.autogen) {
                    MediaEvent dup_event = CBLiteClient.peekInstance().findMediaEvent(event);
                    if (dup_event == null) {
                        event.delete();
                    } else {
                        event.push();
                    }
                } else {
                    event.push();
                }
            }
            result = eventCursorList.size();
        } finally {
            eventCursorList.close();
        }
        return result;
    }

    @Override
    public void delete() {
        CursorList<CardModel> list = MediaManager.getEventCards(this);
        for (CardModel card : list) {
            card.delete();
            card.deleteRemote();
        }
        list.close();
        if (this.card != null) {
            CardModel card = CardModel.load(CardModel.class, this.card);
            if (card != null) {
                card.delete();
                card.deleteRemote();
            }
        }
        super.delete();
    }

    public void deleteRemote() {
        try {
            lock();
            // The local delete runs first; Couchbase errors from deleting the remote document are
            // printed and swallowed, so the local delete stands.
            delete();
            try {
                MediaEvent me = CBLiteClient.peekInstance().findMediaEvent(this);
                if (me != null) {
                    me.document.delete();
                }
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        } finally {
            unlock();
        }
    }

    public void create(List<CardModel> selectedItems) {
        // An empty selection does nothing. Otherwise the name comes from the first card's place,
        // or from its date as year/month/day with slashes. The delegate card is forked, next() is
        // called, and each selected card is forked into the event, all in one transaction that
        // endTransaction rolls back unless setTransactionSuccessful was reached.
        if (!selectedItems.isEmpty()) {
            ActiveAndroid.beginTransaction();
            try {
                CachePlace place = selectedItems.get(0).getCachePlace();
                if (place != null) {
                    name = place.name;
                } else {
                    name = new SimpleDateFormat("yyyy/MM/dd").format(selectedItems.get(0).date);
                }
                card = getDelegateCard(selectedItems).fork(null).getId();
                next();

                for (CardModel mi : selectedItems) {
                    mi.fork(this);
                    ActiveAndroid.yieldTransaction();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaEvent)) {
            return false;
        }
        if (this.start == null && ((MediaEvent) o).start == null) {
            return super.equals(o);
        } else if (this.start == null || ((MediaEvent) o).start == null) {
            return false;
        }
        return this.start.equals(((MediaEvent) o).start);
    }
}
