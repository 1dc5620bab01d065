/*
 * Pairs a card with its distance for nearby listings, and sorts ascending by that distance. It can
 * be built from a card, a FastCard or a bare card id, but only card, mediaItem and the numeric
 * columns are stored; cardId and fastCard are plain fields. save turns a bare cardId into a loaded
 * card before writing the row.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "NearbyCards")
public class NearbyCard extends Model implements Comparable<NearbyCard> {

    @Column(name = CARD, onDelete = Column.ForeignKeyAction.CASCADE)
    public CardModel card;
    public static final String CARD = "card";

    @Column(name = RANDOM)
    public double random;
    public static final String RANDOM = "random";

    @Column(name = DISTANCE)
    public double distance;
    public static final String DISTANCE = "distance";

    @Column(name = BAND)
    public double band;
    public static final String BAND = "band";

    @Column(name = MEDIA_ITEM, onDelete = Column.ForeignKeyAction.CASCADE)
    public MediaItem mediaItem;
    public static final String MEDIA_ITEM = "mediaItem";

    public Long cardId;
    public FastCard fastCard;

    public NearbyCard() {
    }

    public NearbyCard(CardModel card, double distance) {
        this();
        this.card = card;
        // The card's media item is copied so the row carries both foreign keys, each deleting this
        // row on cascade.
        this.mediaItem = card.mediaItem;
        this.distance = distance;
    }

    public NearbyCard(FastCard fastCard, double distance) {
        this();
        this.fastCard = fastCard;
        this.distance = distance;
    }

    public NearbyCard(Long cardId, double distance) {
        this();
        this.cardId = cardId;
        this.distance = distance;
    }

    @Override
    public Long save() {

        // Runs only when no card object is set. If the id matches no stored card, null is returned
        // and no row is written.
        if (card == null && cardId != null) {
            card = CardModel.load(CardModel.class, cardId);

            if (card != null) {
                this.mediaItem = card.mediaItem;
            } else {
                return null;
            }
        }

        return super.save();
    }

    @Override
    public int compareTo(NearbyCard another) {
        // Distances 3.0 and 5.0 give -1, and equal distances give 0. A NaN distance fails both
        // tests and also gives 0.
        int c = 0;

        if (distance > another.distance) {
            c = 1;
        } else if (distance < another.distance) {
            c = -1;
        }

        return c;
    }

}
