/*
 * Records a card registration by file path and token, with a status that moves from registered (0)
 * to picked (1). getCards lists every row, and getUnpickedCards lists the registered rows with
 * only the path and token columns. updateStatus finds a row by path and token and changes its
 * status.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.util.SqlectionBuilder;

import java.io.File;
import java.util.Date;

@Table(name = "PickedCards")
public class PickedCard extends Model {

    @Column(name = REMOTE_ID)
    public Long remoteId;
    public static final String REMOTE_ID = "remote_id";

    @Column(name = CARD_ID)
    public Long cardId;
    public static final String CARD_ID = "card_id";

    @Column(name = STATUS)
    public int status;
    public static final String STATUS = "status";

    public static final int STATUS_REG = 0;
    public static final int STATUS_PICKED = 1;

    @Column(name = REG_DATE)
    public Date regDate;
    public static final String REG_DATE = "reg_date";

    @Column(name = UID)
    public Long uid;
    public static final String UID = "uid";

    @Column(name = PLACE_NAME)
    public String placeName;
    public static final String PLACE_NAME = "place_name";

    @Column(name = FILE_PATH)
    public File filePath;
    public static final String FILE_PATH = "file_path";

    @Column(name = TOKEN)
    public String token;
    public static final String TOKEN = "token";

    public PickedCard() {
    }

    /**
     * uid arrives as a string and is parsed with Long.valueOf, so a null or non-numeric value
     * throws NumberFormatException.
     */
    public PickedCard(Long remoteId, int status, Date regDate, String uid, String placeName, File filePath, String token, Long cardId) {
        this.remoteId = remoteId;
        this.status = status;
        this.regDate = regDate;
        this.uid = Long.valueOf(uid);
        this.placeName = placeName;
        this.filePath = filePath;
        this.token = token;
        this.cardId = cardId;
    }

    public static CursorList<PickedCard> getCards() {
        return new Select().from(PickedCard.class).execute();
    }

    public static CursorList<PickedCard> getUnpickedCards() {
        SqlectionBuilder builder = SqlectionBuilder.equalTo(STATUS, Integer.valueOf(STATUS_REG));
        // Only FILE_PATH and TOKEN are selected, so the rows returned carry just those two
        // columns.
        return new Select(FILE_PATH, TOKEN).from(PickedCard.class).where(builder.selection, builder.selectionArgs).execute();
    }

    public static void updateStatus(int status, String filePath, String token) {
        // The path is matched as text and the token by plain equality, joined with AND.
        SqlectionBuilder builder = SqlectionBuilder.equalToText(FILE_PATH, filePath)
                .append("AND", SqlectionBuilder.equalTo(TOKEN, token));

        PickedCard card = new Select().from(PickedCard.class).where(builder.selection, builder.selectionArgs)
                .executeSingle();

        // executeSingle yields at most one row, so even when several rows match, only the one
        // returned is updated; with no match, nothing changes.
        if (card != null) {
            card.status = status;
            card.save();
        }
    }

}
