// Stand-in for the ActiveAndroid fork's Model: a row of the class's @Table, saved, loaded, moved (next) and copied
// (autoIncrement + next) through android.database.sqlite. A specific id is the id a new row asks for (e.g. one synced
// from elsewhere); replace lets its insert overwrite a row that holds that id or a unique value. Saves and deletes
// notify ContentProvider.createUri(class, id) unless disable() was called.
package com.activeandroid;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Model {
    private Long mId;
    private Long mSpecificId;
    private boolean mReplace;
    private boolean mAutoIncrement;
    private boolean mEnabled = true;
    private final ReentrantLock mLock = new ReentrantLock();

    public Long getId() {
        return mId;
    }

    void setRowId(Long id) {
        mId = id;
    }

    public Long getSpecificId() {
        return mSpecificId;
    }

    public void setSpecificId(Long id) {
        mSpecificId = id;
    }

    public void setSpecificId(Long id, boolean replace) {
        mSpecificId = id;
        mReplace = replace;
    }

    public void setReplace(boolean replace) {
        mReplace = replace;
    }

    /** The next next() copies this model into a new row and leaves the old row as it is. */
    public void autoIncrement() {
        mAutoIncrement = true;
    }

    /** No change notifications for this model. */
    public void disable() {
        mEnabled = false;
    }

    public void lock() {
        mLock.lock();
    }

    public void unlock() {
        mLock.unlock();
    }

    public void removeCache() {
        Cache.removeEntity(this);
    }

    /** Called by save() before the row is written, with the cached model of this row if any; true keeps this one in the cache. */
    public boolean onMarshall(Model cacheModel) {
        return false;
    }

    private boolean isStored() {
        return mId != null && mId != -1;
    }

    /** Updates the row, or inserts it (at the specific id if any); returns the row id, -1 when the insert failed or was ignored. */
    public Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        boolean cache = onMarshall(isStored() ? Cache.getEntity(getClass(), mId) : null);
        ContentValues values = info.values(this);
        String[] id = { String.valueOf(mId) };
        if (!isStored() || db.updateWithOnConflict(info.name, values, info.idName + " = ?", id,
                mReplace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE) == 0
                && DatabaseUtils.queryNumEntries(db, info.name, info.idName + " = ?", id) == 0) {
            Long rowId = isStored() ? mId : mSpecificId;
            if (rowId != null) values.put(info.idName, rowId);
            mId = mReplace ? db.replace(info.name, null, values) : db.insert(info.name, null, values);
        }
        if (cache) Cache.addEntity(this);
        notifyChange();
        return mId;
    }

    public void delete() {
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase().delete(info.name, info.idName + " = ?", new String[] { String.valueOf(mId) });
        Cache.removeEntity(this);
        notifyChange();
    }

    /**
     * Gives this model a new row id and saves it. A stored row moves there (its foreign-key references follow it)
     * unless autoIncrement() asked for a copy; an unsaved model becomes a new row.
     */
    public Long next() {
        Cache.removeEntity(this);
        if (isStored() && !mAutoIncrement) {
            TableInfo info = TableInfo.of(getClass());
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            // past every id the table has handed out, as AUTOINCREMENT would
            long id = DatabaseUtils.longForQuery(db, "SELECT MAX(MAX(" + info.idName + "), IFNULL((SELECT seq FROM sqlite_sequence WHERE name = ?), 0)) + 1 FROM "
                    + info.name, new String[] { info.name });
            db.execSQL("UPDATE " + info.name + " SET " + info.idName + " = ? WHERE " + info.idName + " = ?", new Object[] { id, mId });
            mId = id;
        } else {
            mId = null;
            mSpecificId = null;
            mAutoIncrement = false;
        }
        return save();
    }

    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }

    private void notifyChange() {
        if (mEnabled) {
            ActiveAndroid.getContext().getContentResolver().notifyChange(ContentProvider.createUri(getClass(), mId), null);
        }
    }

    /** The stored model with this id (the cached one, read again from its row, as queries give); null for no row or a null id. */
    public static <T extends Model> T load(Class<T> type, Long id) {
        return id == null ? null : new Select().from(type).where(TableInfo.of(type).idName + " = ?", id).executeSingle();
    }

    /** The stored model with this id, read into a new model, which is cached in place of the one handed out so far. */
    public static <T extends Model> T reload(Class<T> type, Long id) {
        if (id != null) Cache.removeEntity(type, id);
        return load(type, id);
    }

    public static void registerContentObserver(Class<? extends Model> type, boolean notifyForDescendents, ContentObserver observer) {
        ActiveAndroid.getContext().getContentResolver()
                .registerContentObserver(ContentProvider.createUri(type, null), notifyForDescendents, observer);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && mId != null && mId.equals(((Model) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : mId.hashCode();
    }
}
