/*
 * Copies selected fields of a CardModel into a row of the FTS4 table FtsCards, which links back to
 * the source card through its Card column. load finds the row whose Card column matches a given
 * card's id. It returns null when no such row exists, as executeSingle does for an empty result.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.ellevan.util.Sqluery;

import java.io.File;
import java.util.Date;

@Table(name = "FtsCards", module = "FTS4")
public class FtsCard extends Model {

    public static final String CARD = "Card";

    @Column(name = CARD) public CardModel card;

    /**
     * Starts at the epoch (Date(0)) and keeps that value if copying from the card fails before
     * this field is set.
     */
    @Column(name = "date") public Date date = new Date(0);

    @Column(name = "accuracy")
    public float accuracy;

    @Column(name = "latitude")
    public double latitude;

    @Column(name = "longitude")
    public double longitude;

    @Column(name = "altitude")
    public double altitude;

    @Column(name = "address") public String address = null;
    /**
     * location defaults to an empty string, while address defaults to null. A row built without a
     * card keeps these two different empty values.
     */
    @Column(name = "location") public String location = "";

    @Column(name = "file_path")
    public File filePath;

    @Column(name = "Title")
    public String title;

    public FtsCard() {

        disable();

    }

    public FtsCard(CardModel card) {

        this();

        // A null card makes the first dereference throw, and the exception is caught here.
        // FtsCard(null) therefore gives a row with card null, the epoch date, zero coordinates and
        // location "". If getLocationsToString throws instead, the fields copied before it keep
        // their values.
        try {

            this.card = card;

            date = this.card.date;
            accuracy = this.card.accuracy;
            latitude = this.card.latitude;
            longitude = this.card.longitude;
            altitude = this.card.altitude;
            address = this.card.address;
            location = this.card.getLocationsToString();
            filePath = this.card.filePath;
            title = this.card.title;

        } catch (NullPointerException ex) {

            ex.printStackTrace();

        }

    }

    public static FtsCard load(CardModel card) {

        // The clause and arguments come from the Card column name and the card's id. The card must
        // not be null, because getId is called on it directly.
        Sqluery sqluery = Sqluery.of(CARD, card.getId());

        return new Select().from(FtsCard.class).where(sqluery.clause, sqluery.args).executeSingle();

    }

}
