/*
 * Stores a title and optional text for one card, with the unique cascading card column allowing at
 * most one story per card row. Saving a story also copies its title onto the card and points the
 * card back at the story, then saves the card, so the two rows stay in step. saveStory looks up
 * the card's current story through MediaManager and either creates a new one or, only when
 * override is true, overwrites its title and content.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "MediaStories")
@JsonIgnoreProperties(value = { "specificId", "enabled", "deleted", "changed", "cascaded" })
public class MediaStory extends Model {

    @Column(name = TITLE)
    public String title;
    public static final String TITLE = "Title";

    @Column(name = CONTENT)
    public String content;
    public static final String CONTENT = "Content";

    // Kept out of JSON; deleting the card row deletes this story through the cascade.
    @JsonIgnore
    @Column(name = CARD, onDelete = Column.ForeignKeyAction.CASCADE, unique = true)
    public CardModel card;
    public static final String CARD = "Card";

    public MediaStory() {
    }

    public MediaStory(String title, CardModel card) {
        this(title, null, card);
    }

    public MediaStory(String title, String content, CardModel card) {
        this();

        this.title = title;
        this.content = content;
        this.card = card;
    }

    public void setId(Long id) {
        setSpecificId(id);
    }

    @Override
    public Long save() {
        // The story row is written before the card so that the card's back reference points at a
        // stored story.
        super.save();

        this.card.title = title;
        this.card.story = this;
        card.save();

        return getId();
    }

    public static void saveStory(CardModel card, String title, String content) {
        saveStory(card, title, content, true);
    }

    public static void saveStory(CardModel card, String title, String content, boolean override) {
        MediaStory story = MediaManager.getStory(card);

        // With no story yet, one is always created; with an existing story and override false,
        // nothing is written at all.
        if (story == null) {
            new MediaStory(title, content, card).save();
        } else if (override) {
            story.title = title;
            story.content = content;
            story.save();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two stories are equal when their cards share an id, whatever the story ids are; a null
        // argument gives false.
        return o == null ? false : card.getId().equals(((MediaStory) o).card.getId());
    }

    public MediaStory pull() {
        // Only a story with no id yet is loaded by its specific id and saved; a story that already
        // has an id is returned unchanged.
        if (getId() == null) {
            MediaStory story = load(MediaStory.class, getSpecificId());

            if (story != null) {
                if (!equals(story)) {
                    story.next();
                }
            }

            setReplace(true);
            save();
        }

        return this;
    }

    public void fork() {
        autoIncrement();
        next();
    }

}
