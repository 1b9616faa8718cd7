/*
 * Stores bookmarks in one SQLite table keyed by place id, with each Place written to a text column
 * as Gson JSON. Adding inserts a new row, updating rewrites the JSON of a row that already exists,
 * deleting removes a row by id, and listing turns every row back into a Place. Each method gets
 * the database from the helper when it is called, and the two queries close their cursors before
 * they return.
 */
package com.norletra.pelak.repository.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.norletra.pelak.model.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarked places on this device, one row per place id holding the place as Gson JSON.
 */
public class PlaceDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pelak.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BOOKMARK = "bookmark";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PLACE = "place";
    private final Gson gson = new Gson();

    public PlaceDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY, a second insert with the same place id fails and no
        // duplicate row is made.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_PLACE + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only the id column is fetched, because the question is just whether a matching row exists.
     */
    public boolean isBookmarked(int placeId) {
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARK, new String[]{COLUMN_ID},
                COLUMN_ID + " = ?", new String[]{String.valueOf(placeId)}, null, null, null);
        boolean bookmarked = cursor.getCount() > 0;
        cursor.close();
        return bookmarked;
    }

    /**
     * False when the row could not be stored, e.g. the place is already bookmarked.
     */
    public boolean addPlaceBookmark(Place place) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, place.getId());
        values.put(COLUMN_PLACE, gson.toJson(place));
        return getWritableDatabase().insert(TABLE_BOOKMARK, null, values) != -1;
    }

    public void deletePlaceBookmark(int placeId) {
        getWritableDatabase().delete(TABLE_BOOKMARK, COLUMN_ID + " = ?", new String[]{String.valueOf(placeId)});
    }

    /**
     * This rewrites only a row that exists. If the place is not bookmarked, the update matches no
     * row and nothing is added.
     */
    public void updatePlaceBookmarkInfo(Place place) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PLACE, gson.toJson(place));
        getWritableDatabase().update(TABLE_BOOKMARK, values, COLUMN_ID + " = ?",
                new String[]{String.valueOf(place.getId())});
    }

    /**
     * With no ORDER BY, rows come back in SQLite's own order. An empty table gives an empty list,
     * not null.
     */
    public List<Place> getBookmarkedPlaces() {
        List<Place> places = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARK, new String[]{COLUMN_PLACE},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Column 0 is the place JSON, which is the only column requested.
            places.add(gson.fromJson(cursor.getString(0), Place.class));
        }
        cursor.close();
        return places;
    }
}
