/*
 * Links a card to one cached place, with a priority in which 0 ranks first. CardModel rewrites and
 * caps these priorities, and deleting a link also deletes its place.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="CardToPlace")
public class CardToPlace extends Model {
    public static final String CARD_ID = "card_id";
    public static final String CACHE_PLACE = "cache_place";
    public static final String PRIORITY = "priority";

    @Column(index=true, name=CARD_ID, foreign=false) public CardModel card;
    /**
     * RESTRICT refuses to delete a place while a link still points to it.
     */
    @Column(index=true, name=CACHE_PLACE, onDelete = Column.ForeignKeyAction.RESTRICT) public CachePlace cachePlace;
    @Column(name=PRIORITY) public long priority;

    public CardToPlace() {
        super();
    }
    /**
     * The link is deleted first, so the RESTRICT rule lets its place be deleted next.
     */
    @Override 
    public void delete() {
        super.delete();

        cachePlace.delete();
    }

    public CardToPlace(CardModel card, CachePlace cachePlace, long priority) {
        this();
        this.card = card;
        this.cachePlace = cachePlace;
        this.priority = priority;
    }

    /**
     * Takes a new id, then calls next() on this link.
     */
    public void fork() {
        autoIncrement();
        next();
    }
}
