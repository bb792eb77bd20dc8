/*
 * In-memory ContentProvider that tests register for an authority so the app's contacts and call
 * log queries hit plain lists. Tables are keyed by the URI's path segments, so the authority is
 * ignored. Tests seed rows directly through rows() or the app adds them through insert. query
 * supports only a single "column = ?" selection and a "column [DESC]" sort on a long-valued
 * column; delete and update change nothing.
 */
package com.garletra.reverselookup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's providers (contacts, call log) for tests: rows kept in memory by path, queried with
 * "column = ?" selections and "column DESC" orders.
 */
public class FakeProvider extends ContentProvider {
    /**
     * Static, so every registered instance and every test shares the same tables. Tests must clear
     * it before they run.
     */
    static final Map<String, List<ContentValues>> TABLES = new HashMap<>();

    public static void register(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        Robolectric.buildContentProvider(FakeProvider.class).create(info);
    }

    public static List<ContentValues> rows(Uri uri) {
        // Path segments joined by "/" form the key, so a URI with path calls maps to "calls" under
        // any authority. A table is created empty the first time it is asked for.
        return TABLES.computeIfAbsent(TextUtils.join("/", uri.getPathSegments()), k -> new ArrayList<>());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows(uri)) {
            // Only the column name before "=" and args[0] are used. The stored value is compared
            // as a string, so an Integer 3, a Long 3 and "3" all match the argument "3", and a
            // missing column only matches "null".
            if (selection == null || String.valueOf(row.get(selection.split("=")[0].trim())).equals(args[0])) {
                found.add(row);
            }
        }
        if (order != null) {
            // The column is the text before the first space: "date DESC" sorts on date.
            String column = order.split(" ")[0];
            // Every matched row needs a value for the column that getAsLong can read; a missing
            // value makes the comparator throw NullPointerException.
            found.sort(Comparator.comparing(r -> r.getAsLong(column)));
            if (order.endsWith("DESC")) {
                // Descending order is an ascending sort reversed, so rows with equal keys also
                // come out in reverse insertion order.
                Collections.reverse(found);
            }
        }
        // A LinkedHashSet keeps the projection's order and drops repeated names. With no
        // projection, the columns are the union of the matched rows' keys in first-seen order.
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(Arrays.asList(projection));
        } else {
            for (ContentValues row : found) {
                columns.addAll(row.keySet());
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : found) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) {
                // A column the row lacks becomes a null cell.
                values.add(row.get(column));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = rows(uri);
        if (!values.containsKey("_id")) {
            // A row without an _id gets the table size plus one, so the first insert into an empty
            // table gets id 1.
            values.put("_id", rows.size() + 1);
        }
        rows.add(values);
        return ContentUris.withAppendedId(uri, values.getAsLong("_id"));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Reports zero rows affected and leaves the tables untouched.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
