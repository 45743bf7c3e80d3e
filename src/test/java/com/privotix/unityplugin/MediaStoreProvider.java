/*
 * Stands in for MediaStore so media queries and change notifications work in tests. Rows are kept
 * in memory per exact collection Uri. Each insert notifies observers of that Uri, which is what
 * makes listeners react. Queries return every row of the collection and ignore selection and
 * order, while update and delete change nothing.
 */
package com.privotix.unityplugin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's media provider for tests: keeps inserted rows per collection, newest first. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * The key is the exact Uri that was inserted into, so a query has to use the same Uri to see
     * those rows.
     */
    final Map<Uri, List<ContentValues>> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> list = rows.computeIfAbsent(uri, u -> new ArrayList<>());
        // New rows go to index 0, which keeps the list newest first.
        list.add(0, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The id is the row count after the insert, so the first row gets id 1 and the second gets
        // 2.
        return ContentUris.withAppendedId(uri, list.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> list = rows.getOrDefault(uri, new ArrayList<>());
        if (projection == null) {
            // With no projection, the columns are the newest row's keys, and an empty collection
            // gives a cursor with no columns.
            projection = list.isEmpty() ? new String[0] : list.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues values : list) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column missing from a row is filled with null.
                row[i] = values.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
