/*
 * Stores one row in RecentCards linking a CardModel to its MediaItem; both are foreign keys that
 * cascade on delete, so deleting either referenced row removes this one.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "RecentCards")
public class RecentCard extends Model {
    public static final String MEDIA_ITEM = "mediaItem";
    public static final String CARD = "card";

    @Column(name = MEDIA_ITEM, onDelete = Column.ForeignKeyAction.CASCADE)
    public MediaItem mediaItem;

    @Column(name = CARD, onDelete = Column.ForeignKeyAction.CASCADE)
    public CardModel card;


    public RecentCard() {}

    /**
     * Takes the card's current mediaItem, so later changes to the card do not affect this row.
     */
    public RecentCard(CardModel c) {
        this();

        card = c;
        mediaItem = c.mediaItem;
    }

}
