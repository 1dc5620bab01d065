/*
 * Records a dropped card under its local id, remote id and token, with an optional expiry;
 * getDroppedCard looks a record up by remote id.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.ellevan.util.Sqluery;

import java.util.Date;

@Table(name="DroppedCards")
public class DroppedCard extends Model {
    public static final String CARD_ID = "card_id";
    public static final String REMOTE_ID = "remote_id";
    public static final String EXPIRE_TIME = "expire_time";
    public static final String TOKEN = "token";

    @Column(name=CARD_ID) public Long cardId;
    @Column(name=REMOTE_ID) public Long remoteId;
    @Column(name=EXPIRE_TIME) public Date expireTime;
    @Column(name=TOKEN) public String token;


    public DroppedCard() {
        super();
    }

    public DroppedCard(Long cardId, Long remoteId, String token) {
        this();
        this.cardId = cardId;
        this.remoteId = remoteId;
        this.token = token;
    }

    /**
     * Saves at once, so the expiry is stored without a separate save call.
     */
    public void setExpireTime(final Date expireTime) {
        this.expireTime = expireTime;
        save();
    }

    /**
     * Returns one row whose remote_id matches, or null when there is none.
     */
    public static DroppedCard getDroppedCard(final Long remoteId) {
        Sqluery query = Sqluery.of(REMOTE_ID, remoteId);

        return new Select()
        .from(DroppedCard.class)
        .where(query.selection, query.args)
        .executeSingle();
    }
}
