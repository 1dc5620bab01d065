/*
 * Stores a fetched URI together with its Wiki and update time as a WikiRequests row; save returns
 * the row id it was given.
 */
package com.ellevan.model;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "WikiRequests")
public class WikiRequest extends Model {
    @Column public Uri url;
    @Column(foreign = false) public Wiki wiki;
    @Column public Date updated;

    @Override
    public Long save()
    {
        super.save();
        return getId();
    }
}
