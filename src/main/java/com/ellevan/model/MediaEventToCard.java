/*
 * One row in a join table that links a media event to a card and carries an integer user-delete
 * flag. Both link columns form the unique group event_to_card with IGNORE, so inserting the same
 * pair again is silently dropped.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "MediaEventToCard")
public class MediaEventToCard extends Model {
    public static final String DELETE = "UserDelete";
    public static final String MEDIA_EVENT = "MediaEvent";
    public static final String CARD = "card";

    @Column(name = DELETE)
    public int delete;

    /**
     * Deleting the event cascades to its link rows; the card column is declared foreign = false,
     * so deleting a card does not cascade here.
     */
    @Column(name = MEDIA_EVENT, onDelete = Column.ForeignKeyAction.CASCADE, onUniqueConflicts = Column.ConflictAction.IGNORE, uniqueGroups = {"event_to_card"})
    public MediaEvent mediaEvent;

    @Column(name = CARD, foreign = false, onUniqueConflicts = Column.ConflictAction.IGNORE, uniqueGroups = {"event_to_card"})
    public CardModel card;

    public MediaEventToCard() {
        super();
    }

    public MediaEventToCard(MediaEvent mEvent, CardModel mItem) {
        this();
        mediaEvent = mEvent;
        card = mItem;
    }

    public List<MediaEvent> mediaEvents() {
        return new Select().from(MediaEvent.class).where("Id = ?", mediaEvent).execute();
    }

    public List<CardModel> cards() {
        return new Select().from(CardModel.class).where("Id = ?", card).execute();
    }
}
